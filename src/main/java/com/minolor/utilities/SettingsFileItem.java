package com.minolor.utilities;

/**
 * One entry of the settings-file picker: a settings file, a folder or the parent folder.
 */
public class SettingsFileItem implements Comparable<SettingsFileItem> {
    /**
     * Must not be null, because compareTo lowercases it.
     */
    private final String name;
    private final String type;
    private final String path;

    public SettingsFileItem(String name, String type, String path) {
        this.name = name;
        this.type = type;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    /** By name, ignoring case. */
    @Override
    public int compareTo(SettingsFileItem other) {
        // Uses the default locale for lowercasing; names that differ only in case compare as 0.
        return name.toLowerCase().compareTo(other.name.toLowerCase());
    }
}
