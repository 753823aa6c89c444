// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// The YAML work is snakeyaml's.
public class YamlConfiguration extends FileConfiguration {

    // A missing file gives an empty configuration; an unreadable one is reported and gives one too.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (InputStream input = Files.newInputStream(file.toPath())) {
            config.load(new Yaml().load(input));
        } catch (FileNotFoundException | java.nio.file.NoSuchFileException e) {
            // nothing saved yet
        } catch (IOException | RuntimeException e) {
            System.out.println("Cannot load " + file);
            e.printStackTrace(System.out);
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toMap());
    }

    private void load(Object root) {
        if (root instanceof Map) {
            ((Map<?, ?>) root).forEach((key, value) -> set(String.valueOf(key), value));
        }
    }
}
