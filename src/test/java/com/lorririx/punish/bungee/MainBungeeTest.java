package com.lorririx.punish.bungee;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.bungee.BungeeProxy;

// Runs MainBungee in the stand-in proxy, loaded from bungee.yml as the proxy loads it.
class MainBungeeTest {

    @TempDir
    Path folder;

    // The default settings reach no database: MySQL calls onDisable before the storage and the managers
    // exist, and the start stops before the managers are set; disabling must still go through.
    @Test
    void firstStartSavesTheDefaultConfigAndDisableCopesWithAHalfStartedPlugin() throws Exception {
        String output = run("");

        assertTrue(output.contains("loaded Punish"), output);
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("bungee-config.yml")) {
            assertArrayEquals(defaults.readAllBytes(), Files.readAllBytes(folder.resolve("plugins/Punish/config.yml")));
        }
        assertTrue(output.contains("disabled"), output);
        assertFalse(output.contains("error disabling"), output);
    }

    // A proxy keeps its plugins off its own class path: the stand-in runs in a JVM whose class path
    // lacks the compiled classes, which main() loads on their own.
    private String run(String input) throws Exception {
        Path classes = Paths.get(BungeeProxy.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !Paths.get(entry).equals(classes))
                .collect(Collectors.joining(File.pathSeparator));
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, MainBungeeTest.class.getName(), classes.toString(), folder.toString())
                .redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(60, TimeUnit.SECONDS);
        return output;
    }

    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()});
        Thread.currentThread().setContextClassLoader(loader);
        loader.loadClass("standin.bungee.BungeeProxy").getMethod("main", String[].class)
                .invoke(null, (Object) new String[]{args[1]});
    }
}
