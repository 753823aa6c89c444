/*
 * Checks what starting the plugin does to config.yml in its data directory. A first start writes
 * the bundled velocity-config.yml byte for byte, and a later start leaves an existing file
 * untouched and reads its values. Each test gets a fresh JUnit temporary directory and calls
 * start(), which fires ProxyInitializeEvent on the calling thread, so the file is in place when
 * start() returns.
 */
package com.lorririx.punish.velocity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainVelocityTest {

    @TempDir
    Path dataDirectory;

    // Starts the plugin as the proxy does; the start stops later on the storage's hidden strings.
    private MainVelocity start() {
        ProxyServer proxy = new ProxyServer();
        MainVelocity main = new MainVelocity(proxy, dataDirectory);
        // Registering the plugin as its own listener lets fire() reach its @Subscribe methods.
        proxy.getEventManager().register(main, main);
        // The EventManager used here prints a listener's exception instead of rethrowing it. So
        // the later stop does not fail the test, and what the handler did before it, such as
        // saving config.yml, remains.
        proxy.getEventManager().fire(new ProxyInitializeEvent());
        return main;
    }

    @Test
    void firstStartSavesTheDefaultConfiguration() throws IOException {
        MainVelocity main = start();

        try (InputStream defaults = MainVelocity.class.getResourceAsStream("/velocity-config.yml")) {
            // Comparing bytes requires an exact copy of the resource, so rewriting or reformatting
            // the file would fail here.
            assertArrayEquals(defaults.readAllBytes(), Files.readAllBytes(dataDirectory.resolve("config.yml")));
        }
        // The bundled defaults hold max-warns: 3, and the second test's text replace also depends
        // on that exact text.
        assertEquals(3, main.getConfiguration().get("max-warns"));
    }

    @Test
    void laterStartsReadTheSavedConfigurationUnchanged() throws IOException {
        String saved;
        try (InputStream defaults = MainVelocity.class.getResourceAsStream("/velocity-config.yml")) {
            // If the resource stops containing exactly "max-warns: 3", replace changes nothing and
            // the later check for 5 fails.
            saved = new String(defaults.readAllBytes(), StandardCharsets.UTF_8).replace("max-warns: 3", "max-warns: 5");
        }
        Files.writeString(dataDirectory.resolve("config.yml"), saved);

        MainVelocity main = start();

        // String equality shows that start() neither overwrote nor reformatted the existing file.
        assertEquals(saved, Files.readString(dataDirectory.resolve("config.yml")));
        assertEquals(5, main.getConfiguration().get("max-warns"));
    }
}
