/*
 * Loads tournament definitions from the JSON files in plugins/LiteFish/tournaments, resumes the
 * tournaments recorded as running, and sets timers for scheduled starts. load runs the steps in a
 * fixed order: make sure the folder exists, read every file into the shared tournaments map
 * (writing an example when the folder is empty), read activeTournaments.json into nowTournaments
 * and start a TournamentLogic for each entry, then rebuild the timers from each tournament's
 * scheduled times. saveNowTournamentData keeps nowTournaments and its file in step as running
 * tournaments change. All state is static and read by other classes, such as TournamentGui.
 */
package com.vellalin.LiteFish.tournament;

import com.vellalin.LiteFish.LiteFish;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;

public class LoadTournamentData {
    /**
     * One pretty-printing instance serves every read and write, so saved files stay
     * human-readable.
     */
    private static Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * These relative paths resolve against the server's working directory, and the three parts
     * join to "plugins/LiteFish/tournaments/activeTournaments.json".
     */
    private static final String folderPath = "plugins/LiteFish/";
    private static final String folderData = "tournaments/";
    private static final String activeTournaments = "activeTournaments.json";
    /**
     * Keyed by file name with its ".json" suffix, as read from disk.
     */
    public static Map<String,TournamentsData.Tournament> tournaments = new HashMap<>();
    public static TournamentsData.NowTournaments nowTournaments = new TournamentsData.NowTournaments();
    /**
     * Holds one Timer per schedule entry, so a reload can cancel every one of them.
     */
    public static List<Timer> shouldList = new ArrayList<>();
    public static void load(){
        tournaments.clear();
        folderExists();
        // Definitions are read before loadNowTournamentsData creates activeTournaments.json. On a
        // fresh folder, this keeps the folder empty so that the example tournament is written.
        loadTournamentsData(); //all tournaments data
        loadNowTournamentsData(); //data of tournaments that are currently running
        loadShould();
    }
    public static void loadShould(){
        // Old timers are cancelled first, or a reload would leave both the old and new timers
        // firing the same start.
        for (Timer timer : shouldList){
            timer.cancel();
        }
        shouldList.clear();
        for(String name : tournaments.keySet()){
            TournamentsData.Tournament tournament = tournaments.get(name);
            if(tournament.scheduled.isEmpty()) continue;
            for(String raw : tournament.scheduled){
                // Entries are "HH:MM" for daily or "HH:MM:D" for weekly, where D is a Calendar
                // day-of-week (1 Sunday to 7 Saturday). An entry without a colon or with a
                // non-number throws here, and the exception leaves the method, so later entries
                // are not scheduled.
                String[] s = raw.split(":");
                int hour = Integer.parseInt(s[0]);
                int minute = Integer.parseInt(s[1]);
                int day = -1;
                if(s.length > 2){
                    day = Integer.parseInt(s[2]);
                }
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                // Setting the day moves the date within the current calendar week, which may land
                // in the past.
                if (day != -1) calendar.set(Calendar.DAY_OF_WEEK, day);
                Date currentTime = new Date();
                // A time already passed is pushed to the next occurrence. For example, "08:00" at
                // 09:00 becomes tomorrow at 08:00, and "18:30:2" after Monday 18:30 becomes next
                // Monday.
                if (calendar.getTime().before(currentTime)) {
                    if(day == -1) calendar.add(Calendar.DAY_OF_MONTH, 1);
                    else calendar.add(Calendar.DAY_OF_MONTH, 7);
                }
                // schedules with a day of week repeat weekly, the others daily
                long period = day == -1 ? 24 * 60 * 60 * 1000L : 7 * 24 * 60 * 60 * 1000L;
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on this Timer's own thread. It starts the tournament only
                        // if no logic for that file name is already registered.
                        if(!TournamentLogic.tournamentLogicMap.containsKey(name)) new TournamentLogic(name);
                    }
                }, calendar.getTime() ,  period);
                shouldList.add(timer);
                // The log uses the first fire time, after any roll-forward.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String formattedDate = dateFormat.format(calendar.getTime());
                LiteFish.plugin.getLogger().log(Level.INFO,"Event added "+name+" at ("+formattedDate+")");
            }
        }
    }
    public static void folderExists(){
        Path folderPath = Paths.get("plugins/LiteFish/tournaments/");
        try {
            if (!Files.exists(folderPath)) {
                Files.createDirectories(folderPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void loadTournamentsData() {
        File folder = new File("plugins/LiteFish/tournaments/");
        // folderExists runs first in load, so the directory normally exists here.
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files == null) return;
            for (File file : files) {
                // Every regular file is read as a tournament, including activeTournaments.json,
                // which TournamentGui filters out by name.
                if(!file.isFile()) continue;
                try {
                    // Lines are joined without separators, which is enough for JSON.
                    BufferedReader reader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8));
                    StringBuilder jsonContentBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonContentBuilder.append(line);
                    }
                    reader.close();
                    String jsonContent = jsonContentBuilder.toString();
                    TournamentsData.Tournament tournament = gson.fromJson(jsonContent, TournamentsData.Tournament.class);
                    tournaments.put(file.getName(),tournament);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The example is built only when the folder holds no entries at all.
            if(files.length == 0){
                TournamentsData.Tournament defaultTournament = new TournamentsData.Tournament();
                TournamentsData.Condition condition = new TournamentsData.Condition();
                condition.type = "CATCH";
                condition.count = 3;
                condition.materials.add(Material.COD);
                condition.displayText = "Catch %fish% [%now_catch%/3]";
                defaultTournament.conditions.add(condition);
                defaultTournament.winnersAnnouncement = List.of("Winners: ",
                        "§7%pos_1%. §3%player_name% §6%result%",
                        "§7%pos_2%. §3%player_name% §6%result%",
                        "§7%pos_3%. §3%player_name% §6%result%",
                        "§7%pos_4%. §3%player_name% §6%result%",
                        "§7%pos_5%. §3%player_name% §6%result%");
                defaultTournament.displayName = "{#FFF955}Cod hunting";
                defaultTournament.description = "{#FFAE3B}Catch 3 CODs as quickly as possible!\n{#86FF55}Rewards:\n §e1 §f- §21000$\n §e2-10 §f- §2500$";
                defaultTournament.descConditions = "§fConditions: ";
                defaultTournament.time = 1000L;
                TournamentsData.Reward reward = new TournamentsData.Reward();
                reward.place = "1";
                reward.sounds = new ArrayList<>();
                reward.particles = new ArrayList<>();
                reward.sounds.add(Sound.ENTITY_FIREWORK_ROCKET_LAUNCH);
                reward.particles.add(Particle.TOTEM);
                reward.command.add("give %player_name% minecraft:diamond 10");
                defaultTournament.rewards.add(reward);
                TournamentsData.Reward reward2 = new TournamentsData.Reward();
                reward2.place = "2-10";
                reward2.sounds = new ArrayList<>();
                reward2.particles = new ArrayList<>();
                reward2.sounds.add(Sound.ENTITY_FIREWORK_ROCKET_LAUNCH);
                reward2.particles.add(Particle.FLAME);
                reward2.command.add("give %player_name% minecraft:diamond 5");
                defaultTournament.rewards.add(reward2);
                defaultTournament.joinToTournamentButton = "§8[§6Join the tournament§8]";
                defaultTournament.joinToTournamentButtonHover = "§8[§6Join the tournament§8]";
                defaultTournament.announcementStart.add("§3The cod hunt has begun!");
                defaultTournament.announcementEnd.add("§3The cod hunt has end!");
                // The key matches the name of the file written below, so a later reload reads it
                // under the same key.
                tournaments.put("Example_Tournaments.json",defaultTournament);
                try {
                    FileWriter writer = new FileWriter("plugins/LiteFish/tournaments/Example_Tournaments.json", StandardCharsets.UTF_8);
                    gson.toJson(defaultTournament, writer);
                    writer.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }
    public static void loadNowTournamentsData(){
        // On a first run, an empty record is written, and no tournament is resumed.
        if(!new File(folderPath+folderData+activeTournaments).exists()){
            try {
                FileWriter writer = new FileWriter(folderPath+folderData+activeTournaments, StandardCharsets.UTF_8);
                nowTournaments = new TournamentsData.NowTournaments();
                gson.toJson(nowTournaments, writer);
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            // A file that fails to parse resumes nothing, and the scheduled starts still load.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(folderPath+folderData+activeTournaments), StandardCharsets.UTF_8))) {
                nowTournaments = gson.fromJson(reader, TournamentsData.NowTournaments.class);
                for(String s : nowTournaments.map.keySet()){
                    // Each saved entry is handed back to TournamentLogic to continue from its
                    // stored state.
                    new TournamentLogic(nowTournaments.map.get(s));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
    public static void saveNowTournamentData(TournamentsData.NowTournamentsSimple data){
        try {
            File file = new File(folderPath+folderData+activeTournaments);
            // Opening the writer empties the file, which is then rewritten whole with every
            // running tournament.
            try (FileWriter writer = new FileWriter(file,StandardCharsets.UTF_8)) {
                // A non-positive remaining time marks a finished tournament, so its entry and its
                // reward data are dropped. Any other value adds or replaces the entry under its
                // tournament name.
                if(data.time <= 0){
                    nowTournaments.map.remove(data.tournamentName);
                    nowTournaments.rewardDataMap.remove(data.tournamentName);
                }else{
                    nowTournaments.map.put(data.tournamentName,data);
                }
                gson.toJson(nowTournaments, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
