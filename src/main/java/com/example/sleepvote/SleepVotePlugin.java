/*
 * Prepares the plugin on enable. It copies the bundled config and message files to the data
 * folder, builds one language manager, and hands it to the vote manager and the command. It then
 * registers the bed listener and the vote manager as event listeners. The language manager has to
 * exist first because the other two take it in their constructors.
 */
package com.example.sleepvote;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class SleepVotePlugin extends JavaPlugin {

    private VoteManager voteManager;
    private LanguageManager languageManager;

    @Override
    public void onEnable() {
        // 1. Config ve Dosyaları Hazırla
        saveDefaultConfig();
        saveResourceToLang("messages_tr.yml");
        saveResourceToLang("messages_en.yml");
        saveResourceToLang("messages_de.yml");
        saveResourceToLang("messages_es.yml");

        // 2. Dil Yöneticisini Başlat
        this.languageManager = new LanguageManager(this);

        // 3. Managerları Başlat (LanguageManager'ı parametre olarak veriyoruz)
        this.voteManager = new VoteManager(this, languageManager);

        // 4. Komutları Bağla
        VoteCommand cmd = new VoteCommand(voteManager, languageManager);
        getCommand("sleepvote").setExecutor(cmd);
        getCommand("sleepvote").setTabCompleter(cmd); // Tab tamamlama

        // 5. Listenerları Kaydet
        getServer().getPluginManager().registerEvents(new BedListener(voteManager), this);
        getServer().getPluginManager().registerEvents(voteManager, this);

        // 6. Açılış Mesajı (Dili config'den okuyarak)
        String lang = getConfig().getString("settings.language", "tr");
        getLogger().info("SleepVote enabled! Language: " + lang);
    }

    private void saveResourceToLang(String filename) {
        File langFolder = new File(getDataFolder(), "lang");
        if (!langFolder.exists()) langFolder.mkdirs();
        
        File file = new File(langFolder, filename);
        if (!file.exists()) {
            // A file is copied only when it is missing, so edited message files survive restarts,
            // and the false flag also tells saveResource not to overwrite.
            saveResource("lang/" + filename, false);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("SleepVote disabled!");
    }
}
