package com.vellalin.litecore.managers;

import com.vellalin.LiteFish.LiteFish;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public class ColorManager {
    static final Pattern HEX = Pattern.compile("\\{(#[0-9a-fA-F]{6})}");

    /**
     * One "{#RRGGBB}" tag: "{#FF0000} Text" gives the colour and "Text", a lone tag the colour
     * alone. A string without braces comes back unchanged.
     */
    public static String setHexColor(String str) {
        return LiteFish.setHexColor(str);
    }

    /**
     * Every "{#RRGGBB}" tag becomes its colour; the text around the tags stays as it is.
     */
    public static String setMultiplyHexColor(String str) {
        if (str == null) return null;
        Matcher matcher = HEX.matcher(str);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(ChatColor.of(matcher.group(1)).toString()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
