/*
 * Reads a language code from the plugin config and loads the matching YAML messages file from the
 * lang folder under the data folder, using messages_en.yml when that file is absent. getMessage
 * and getRawMessage then read keys from whichever file was loaded last. The constructor loads at
 * once, and setLanguage saves the code before reloading.
 */
package com.example.sleepvote;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class LanguageManager {

    private final Plugin plugin;
    private YamlConfiguration messagesConfig;

    public LanguageManager(Plugin plugin) {
        this.plugin = plugin;
        loadLanguage();
    }

    public void loadLanguage() {
        // Reloading first makes a reload command pick up edits made to config.yml on disk, not
        // just the value read at startup.
        plugin.reloadConfig(); // Ayarları tazele

        // Dil 'settings' bölümünden okunuyor
        String lang = plugin.getConfig().getString("settings.language");

        // Eğer yine de okuyamazsa varsayılan 'tr' olsun
        if (lang == null) {
            lang = plugin.getConfig().getString("language", "tr"); // Eski formatı da dene
        }

        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) langFolder.mkdirs();

        // A code such as "de" resolves to lang/messages_de.yml.
        File langFile = new File(langFolder, "messages_" + lang + ".yml");

        if (!langFile.exists()) {
            plugin.getLogger().warning("Language file not found: " + langFile.getName() + ". Loading messages_en.yml");
            langFile = new File(langFolder, "messages_en.yml");
        }

        messagesConfig = YamlConfiguration.loadConfiguration(langFile);
    }

    public void setLanguage(String lang) {
        plugin.getConfig().set("settings.language", lang);
        plugin.saveConfig();
        loadLanguage();
    }

    public Component getMessage(String key) {
        String msg = messagesConfig.getString(key);
        // A missing key gives visible placeholder text instead of null, so callers can send the
        // result directly.
        if (msg == null) return Component.text("Missing message: " + key);
        return LegacyComponentSerializer.legacyAmpersand().deserialize(msg);
    }

    public String getRawMessage(String key) {
        return messagesConfig.getString(key, "Missing: " + key);
    }
}
