package com.lorririx.punish.spigot.utils;

import com.lorririx.punish.common.objects.Reason;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.BookMeta;

// Reaches the server's own (NMS) classes by reflection, as they are named after the server version
public class Reflection {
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
            ComponentBuilder page = new ComponentBuilder("");
            for (Reason reason : bookPages.get(pageKey)) {
                page.append(ChatColor.translateAlternateColorCodes('&', reason.getName()) + "\n")
                        .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/report " + targetName + " " + reason.getKey()));
            }
            bookMeta.spigot().addPage(page.create());
        }
    }
}
