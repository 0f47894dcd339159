/*
 * Holds a menu background colour read from JSON and a language code set later; the constants name
 * five language codes.
 */
package ekt.moveus.comwifi.anvil.components;

import org.json.JSONException;
import org.json.JSONObject;

public class AnvilConfig {

    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ES = "es";
    public static final String LANGUAGE_DE = "de";
    public static final String LANGUAGE_EU = "eu";
    public static final String LANGUAGE_FR = "fr";

    private String menuBackground;
    private String language;

    public AnvilConfig() {}

    /**
     * Reads only menuBackgroundColor, throwing JSONException if it is absent; language stays null
     * until setLanguage is called.
     */
    public AnvilConfig(JSONObject json) throws JSONException {
        this.menuBackground = json.getString("menuBackgroundColor");
    }

    public String getMenuBackground() {
        return menuBackground;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
