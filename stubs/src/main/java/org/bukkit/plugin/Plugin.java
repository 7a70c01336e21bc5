// Stand-in for the Paper server API: what a plug-in offers the code it hands itself to.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;

public interface Plugin {

    /**
     * Returns YamlConfiguration here, where Paper's returns FileConfiguration.
     */
    YamlConfiguration getConfig();

    void reloadConfig();

    void saveConfig();

    File getDataFolder();

    Logger getLogger();
}
