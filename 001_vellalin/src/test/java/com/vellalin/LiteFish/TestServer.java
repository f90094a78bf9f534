package com.vellalin.LiteFish;

import com.vellalin.LiteFish.managers.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import standin.Console;

/**
 * The stand-in server with LiteFish loaded through its plugin.yml, started once in the test
 * folder (target/server) for every test, with the player Steve. Lines go through the console.
 */
public final class TestServer {
    public static final List<String> out = Collections.synchronizedList(new ArrayList<>());
    public static Server server;
    public static Player player;
    public static Console console;

    private TestServer() { }

    public static synchronized void start() {
        if (server != null) return;
        try {
            File plugins = new File("plugins");
            if (plugins.exists()) {
                try (var files = Files.walk(plugins.toPath())) {
                    files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
                }
            }
            server = Console.start(TestServer.class.getClassLoader());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.setOut(new PrintStream(new OutputStream() {
            private final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
            @Override
            public synchronized void write(int b) {
                if (b == '\n') {
                    out.add(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        player = server.join("Steve");
        console = new Console(server, player);
    }

    /** Runs console lines and returns what they printed. */
    public static String run(String... lines) {
        start();
        int mark = out.size();
        for (String line : lines) console.run(line);
        synchronized (out) {
            return String.join("\n", out.subList(mark, out.size()));
        }
    }

    /** Starts the server as a licensed one: the test itself sets the licence flag. */
    public static void licensed() {
        start();
        ConfigManager.isFileExist = true;
    }
}
