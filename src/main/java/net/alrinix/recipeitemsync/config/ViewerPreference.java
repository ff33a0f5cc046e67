/*
 * Lists the recipe-viewer choices the config accepts, each tied to the lowercase key written in
 * the JSON file.
 */
package net.alrinix.recipeitemsync.config;

import java.util.Locale;

public enum ViewerPreference {
    AUTO("auto"),
    ALL("all"),
    JEI("jei"),
    REI("rei"),
    EMI("emi");

    private final String configKey;

    ViewerPreference(String configKey) {
        this.configKey = configKey;
    }

    public String configKey() {
        return configKey;
    }

    /**
     * Trims and lowercases before matching, so " JEI " gives JEI. Null, blank or unknown text
     * gives AUTO.
     */
    public static ViewerPreference fromConfig(String raw) {
        if (raw == null || raw.isBlank()) {
            return AUTO;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (ViewerPreference preference : values()) {
            if (preference.configKey.equals(normalized)) {
                return preference;
            }
        }
        return AUTO;
    }
}
