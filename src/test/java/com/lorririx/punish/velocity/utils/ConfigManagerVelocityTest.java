package com.lorririx.punish.velocity.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class ConfigManagerVelocityTest {

    @Test
    void readsTheDefaultConfiguration() {
        ConfigManagerVelocity config = new ConfigManagerVelocity(
                new Yaml().load(ConfigManagerVelocity.class.getResourceAsStream("/velocity-config.yml")));

        assertEquals(3, config.getMaxWarns());
        assertTrue(config.isReportsEnabled());
        assertTrue(config.isBroadcastBan() && config.isBroadcastMute() && config.isBroadcastUnban() && config.isBroadcastWarn());
        assertFalse(config.isDiscordEnabled());
        assertTrue(config.isBroadcastDiscordBan() && config.isBroadcastDiscordMute() && config.isBroadcastDiscordUnban()
                && config.isBroadcastDiscordWarn() && config.isBroadcastDiscordReport());
        assertTrue(config.getDados().isEmpty());
    }

    @Test
    void readsMessagesAndKicksByTheirKeys() {
        ConfigManagerVelocity config = new ConfigManagerVelocity(
                new Yaml().load("messages: {one: first, list: [a, b]}\nkick: {one: kicked}\n"));

        assertEquals("first", config.getMessage("one"));
        assertEquals(List.of("a", "b"), config.getMessageList("list"));
        assertEquals("kicked", config.getKick("one"));
        assertNull(config.getMessage("missing"));
    }
}
