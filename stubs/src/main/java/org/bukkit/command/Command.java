// Stand-in for the Paper server API: a command, as handed to its executor and completer.
package org.bukkit.command;

public abstract class Command {
}
