/*
 * Stand-in for Bukkit's FileConfiguration: values under dotted paths, where each dot is a nested section
 * and keys are strings, with a second configuration as defaults for what is not set.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class FileConfiguration {

    protected Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;
    private boolean copyDefaults;

    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        if (copyDefaults && defaults != null) {
            copy(defaults.root, root);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public Options options() {
        return new Options();
    }

    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? section(value).get(key) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** The keys of the top level; CoreReport asks for no deeper ones. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(root.keySet());
    }

    /** Sets the value at the path, making its sections; a null value removes the path. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                if (value == null) {
                    return;
                }
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = section(section.get(keys[i]));
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> section(Object value) {
        return (Map<String, Object>) value;
    }

    private static void copy(Map<String, Object> from, Map<String, Object> into) {
        from.forEach((key, value) -> {
            if (!into.containsKey(key)) {
                into.put(key, value instanceof Map ? new LinkedHashMap<String, Object>() : value);
            }
            if (value instanceof Map && into.get(key) instanceof Map) {
                copy(section(value), section(into.get(key)));
            }
        });
    }

    public class Options {

        /** With true, save writes the defaults that are not set into the file. */
        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }
}
