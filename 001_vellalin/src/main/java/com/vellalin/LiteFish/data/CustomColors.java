package com.vellalin.LiteFish.data;

/**
 * Colour prefixes per rarity. Values are either legacy "§" codes or hex colours in braces. The
 * *_weight set is separate from the multiplier set below.
 */
public class CustomColors {
    // Цвета мусорной рыбы (после выбирается цвет в зависимости от веса)
    public String garbage_weight = "§8";
    // Цвета обычной рыбы (после выбирается цвет в зависимости от веса)
    public String common_weight = "§7";
    // Цвета необычной рыбы (после выбирается цвет в зависимости от веса)
    public String uncommon_weight = "{#1EE318}";
    // Цвета редкой рыбы (после выбирается цвет в зависимости от веса)
    public String rare_weight = "{#0070DD}";
    // Цвета эпической рыбы (после выбирается цвет в зависимости от веса)
    public String epic_weight = "{#A335EE}";
    // Цвета легендарной рыбы (после выбирается цвет в зависимости от веса)
    public String legendary_weight = "{#FF8000}";
    // Цвета нереальной рыбы (после выбирается цвет в зависимости от веса)
    public String immortal_weight = "§4";
    // Цвета OMG рыбы (после выбирается цвет в зависимости от веса)
    public String omg_weight = "{#FFF468}";

    // Множитель. Редкость предмета. (после добавляется цвет в зависимости от множителя предмета
    public String common = "§7";
    /**
     * The multiplier set has only common, rare, epic, legendary and immortal. It has no garbage,
     * uncommon or OMG entry.
     */
    public String rare = "{#0070DD}";
    public String epic = "{#A335EE}";
    public String legendary = "{#FF8000}";
    public String immortal = "§4";
}
