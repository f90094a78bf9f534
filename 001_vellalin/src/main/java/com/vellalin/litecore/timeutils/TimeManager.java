/*
 * Turns a non-negative count of seconds into a colon-separated clock string, printing days and
 * hours only when needed.
 */
package com.vellalin.litecore.timeutils;

import java.util.concurrent.TimeUnit;

public class TimeManager {
    public static String formatTime(long totalSec){
        // Negative input returns the literal "ERROR" instead of throwing.
        if (totalSec < 0) return "ERROR";

        long days = TimeUnit.SECONDS.toDays(totalSec);
        long hours = TimeUnit.SECONDS.toHours(totalSec) % 24;
        long minutes = TimeUnit.SECONDS.toMinutes(totalSec) % 60;
        long secondWithoutMinutes = totalSec % 60;

        StringBuilder stringBuilder = new StringBuilder();

        if(days > 0) {
            stringBuilder.append(days).append(":");
        }
        // Days force the hour field, so 90061 gives "1:01:01:01", 3725 gives "01:02:05", and 65
        // gives "1:05".
        if (hours > 0 || days > 0) {
            stringBuilder.append(String.format("%02d:", hours));
            stringBuilder.append(String.format("%02d:%02d",minutes, secondWithoutMinutes));
        }else{
            stringBuilder.append(String.format("%01d:%02d",minutes, secondWithoutMinutes));
        }

        return stringBuilder.toString();
    }
}
