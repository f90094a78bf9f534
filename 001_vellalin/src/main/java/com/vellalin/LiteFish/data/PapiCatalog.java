/*
 * Three leaderboard line templates whose %-delimited tokens stand for player, fish, amount and win
 * values.
 */
package com.vellalin.LiteFish.data;

public class PapiCatalog {
    public String maxCatch = "§3%player_name% §6%amount%";
    public String maxWeight = "§3%player_name% §6%fish_name% §6%weight%";
    public String tournamentsWins = "§3%player_name%: §6%count%";
}
