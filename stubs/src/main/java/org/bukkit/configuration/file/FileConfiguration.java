// Stand-in for Bukkit's FileConfiguration: top-level keys of a YAML file.
package org.bukkit.configuration.file;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    /**
     * Keys are whole paths: a dotted path is one top-level key here, where Bukkit nests sections.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void load(String file) throws IOException {
        try (Reader in = new FileReader(file)) {
            Map<String, Object> loaded = new Yaml().load(in);
            values.clear();
            if (loaded != null) {
                values.putAll(loaded);
            }
        }
    }

    public void save(String file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = new FileWriter(file)) {
            new Yaml(options).dump(values, out);
        }
    }

    public long getLong(String path) {
        return values.get(path) instanceof Number n ? n.longValue() : 0;
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number n ? n.intValue() : def;
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }
}
