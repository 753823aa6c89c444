/*
 * Wraps one YAML file in the plugin's data folder, named by the constructor argument. The
 * constructor loads the file at once through reloadConfig, which rebuilds both the file handle and
 * the config. The getters read this in-memory copy, and set changes it only until saveConfig
 * writes it back. saveDefaultConfig copies the bundled resource of the same name only when the
 * file does not exist yet.
 */
package com.lorririx.punish.spigot.utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigMainSpigot {

  private final JavaPlugin plugin;
  private final String name;
  private File file;
  private YamlConfiguration config;

  public ConfigMainSpigot(JavaPlugin javaPlugin, String fileName) {
    plugin = javaPlugin;
    name = fileName;
    reloadConfig();
  }

  public void saveConfig() {
    try {
      // I/O errors are printed and swallowed, so the caller cannot tell that a save failed.
      config.save(file);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void saveDefaultConfig() {
    if (isNonZero(file.exists() ? 1 : 0)) {
      return;
    }
    // The replace flag passed to saveResource is true only when indexes[0] is non-zero.
    plugin.saveResource(getName(), indexes[0] != 0);
  }

  public void reloadConfig() {
    file = new File(plugin.getDataFolder(), name);
    // For a missing file, Bukkit returns an empty configuration instead of throwing, so the
    // getters then return their defaults until the file exists and is reloaded.
    config = YamlConfiguration.loadConfiguration(file);
  }

  public String getString(String path) {
    return config.getString(path);
  }

  public List<String> getStringList(String path) {
    return config.getStringList(path);
  }

  public int getInt(String path) {
    return config.getInt(path);
  }

  public boolean getBoolean(String path) {
    return config.getBoolean(path);
  }

  public double getDouble(String path) {
    return config.getDouble(path);
  }

  public List<?> getList(String path) {
    return config.getList(path);
  }

  public boolean contains(String path) {
    return config.contains(path);
  }

  public void set(String path, Object value) {
    config.set(path, value);
  }

  public JavaPlugin getPlugin() {
    return plugin;
  }

  public String getName() {
    return name;
  }

  public File getFile() {
    return file;
  }

  public YamlConfiguration getConfig() {
    return config;
  }

  private static void initStatics() {
    indexes = new int[1];
    indexes[0] = (0x5B ^ 0x52) & ~(0x73 ^ 0x7A);
  }

  private static boolean isNonZero(final int n) {
    return n != 0;
  }

  private static int[] indexes;

  static {
    // Fills indexes at class load, before any instance can call saveDefaultConfig.
    initStatics();
  }
}
