package com.lorririx.punish.spigot.utils;

import com.lorririx.punish.common.objects.Reason;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.BookMeta;

// Reaches the server's own (NMS) classes by reflection, as they are named after the server version
public class Reflection {
    private static String[] strings;

    static {
        strings = new String[3];
        strings[0] = decryptDes("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptXor("", "");
    }

    // The version part of the server's package, such as v1_8_R3
    public static String getVersion() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static Class<?> getNMSClassException(String name) throws ClassNotFoundException {
        return Class.forName("net.minecraft.server." + getVersion() + "." + name);
    }

    // The server's own object behind a Bukkit one; null when it has none
    public static Object getHandle(Object object) {
        try {
            return object.getClass().getMethod("getHandle").invoke(object);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static Field getField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getField(name);
        field.setAccessible(true);
        return field;
    }

    // Sends the client the packet that opens the book in the player's hand
    public static void sendBytePacket(Player player, ByteBuf buf) {
        try {
            Object serializer = getNMSClassException("PacketDataSerializer").getConstructor(ByteBuf.class).newInstance(buf);
            Object packet = getNMSClassException("PacketPlayOutCustomPayload").getConstructor(String.class, serializer.getClass()).newInstance("MC|BOpen", serializer);
            Object handle = getHandle(player);
            Object connection = getField(handle.getClass(), "playerConnection").get(handle);
            connection.getClass().getMethod("sendPacket", getNMSClassException("Packet")).invoke(connection, packet);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    // One book page for each page of reasons; clicking a reason reports the target for it
    public static void buildBookPage(ConfigManagerSpigot configManager, BookMeta bookMeta, Map<String, List<Reason>> bookPages, String targetName) {
        List<String> pageKeys = new ArrayList<>(bookPages.keySet());
        pageKeys.sort(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
        for (String pageKey : pageKeys) {
            ComponentBuilder page = new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', configManager.getMessage(strings[0])));
            for (Reason reason : bookPages.get(pageKey)) {
                page.append("\n" + ChatColor.translateAlternateColorCodes('&', reason.getName()))
                        .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, strings[1] + targetName + strings[2] + reason.getKey()));
            }
            bookMeta.spigot().addPage(page.create());
        }
    }

    private static String decryptXor(final String encoded, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = 0;
        for (char c : decoded.toCharArray()) {
            sb.append((char) (c ^ keyChars[n % keyChars.length]));
            n++;
        }
        return String.valueOf(sb);
    }

    private static String decryptDes(final String encoded, final String password) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(2, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
