/*
 * Handles the sleepvote command and its tab completion. The first argument chooses the branch: no
 * argument or help shows help, reload and setlang need the sleepvote.admin permission and act on
 * the language manager, and day or night are passed to the vote manager as a vote. Only players
 * can vote. Any other argument falls back to help. onCommand returns true on every path, so the
 * server never prints the command's usage text.
 */
package com.example.sleepvote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VoteCommand implements CommandExecutor, TabCompleter {

    private final VoteManager voteManager;
    private final LanguageManager languageManager;

    public VoteCommand(VoteManager voteManager, LanguageManager languageManager) {
        this.voteManager = voteManager;
        this.languageManager = languageManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Yardım Komutu
        if (args.length < 1 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing here makes subcommands case-insensitive, so "DAY" and "day" take the same
        // path.
        String subCommand = args[0].toLowerCase();

        // Admin Komutları
        if (subCommand.equals("reload") || subCommand.equals("setlang")) {
            // The permission is checked before the two admin commands split, so both share one
            // denial message.
            if (!sender.hasPermission("sleepvote.admin")) {
                sender.sendMessage(languageManager.getMessage("admin.no_permission"));
                return true;
            }

            if (subCommand.equals("reload")) {
                languageManager.loadLanguage();
                sender.sendMessage(languageManager.getMessage("admin.reload_success"));
            } else {
                // setlang <dil>
                if (args.length < 2) {
                    sender.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize("&cUsage: /sleepvote setlang <tr|en|de|es>"));
                    return true;
                }
                // The code is not compared with the suggested list. An unknown code is still
                // saved, and loading then logs a warning and uses the English file.
                String newLang = args[1];
                languageManager.setLanguage(newLang);

                // Yeni dilde başarı mesajı gönder
                String msg = languageManager.getRawMessage("admin.language_set").replace("%lang%", newLang);
                sender.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(msg));
            }
            return true;
        }

        // Oyuncu Komutları
        if (!(sender instanceof Player player)) {
            // The vote branch needs a Player for its world and UUID, so console and other
            // non-player senders stop here.
            sender.sendMessage(languageManager.getMessage("command.only_players"));
            return true;
        }

        if (subCommand.equals("day")) {
            voteManager.castVote(player, true);
            return true;
        } else if (subCommand.equals("night")) {
            voteManager.castVote(player, false);
            return true;
        }

        sendHelp(sender);
        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(languageManager.getMessage("help.header"));
        sender.sendMessage(languageManager.getMessage("help.vote"));
        sender.sendMessage(languageManager.getMessage("help.help"));
        // Admin lines go only to senders who can run those commands, and the header is sent at
        // both ends to frame the list.
        if (sender.hasPermission("sleepvote.admin")) {
            sender.sendMessage(languageManager.getMessage("help.reload"));
            sender.sendMessage(languageManager.getMessage("help.setlang"));
        }
        sender.sendMessage(languageManager.getMessage("help.header"));
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        // First-word suggestions leave out admin subcommands for senders without the permission.
        if (args.length == 1) {
            // İlk kelime önerileri
            completions.add("day");
            completions.add("night");
            completions.add("help");
            if (sender.hasPermission("sleepvote.admin")) {
                completions.add("reload");
                completions.add("setlang");
            }
            return filter(completions, args[0]);
        }

        // Language codes are suggested only for the second word of setlang, and only to admins.
        if (args.length == 2 && args[0].equalsIgnoreCase("setlang") && sender.hasPermission("sleepvote.admin")) {
            // Dil seçenekleri
            completions.addAll(Arrays.asList("tr", "en", "de", "es"));
            return filter(completions, args[1]);
        }

        // Returning null lets the server fall back to its default completion, which lists online
        // player names.
        return null;
    }

    // Yazılanı filtreleyen yardımcı metod
    private List<String> filter(List<String> list, String input) {
        // Matching is a case-insensitive prefix test. For input "N", "night" is kept and "day" is
        // dropped.
        String lowerInput = input.toLowerCase();
        return list.stream()
                .filter(s -> s.toLowerCase().startsWith(lowerInput))
                .collect(Collectors.toList());
    }
}
