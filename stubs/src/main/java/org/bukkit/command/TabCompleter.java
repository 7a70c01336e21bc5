// Stand-in for the Paper server API: completes a command's arguments; null leaves it to the server.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
