/*
 * Registers the bsyncdebug command under the bungeesync.command.debug permission. Each run toggles
 * the sender in or out of a shared static set of debug subscribers and tells them the new state in
 * chat.
 */
package sk.rentaza.bungeesync.code.internal.commands;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class DebugCommand extends Command {

    /**
     * Backed by ConcurrentHashMap, so it can be read and changed from several threads without
     * external locking.
     */
    public final static Set<CommandSender> debug = ConcurrentHashMap.newKeySet();

    public DebugCommand() {
        super("bsyncdebug", "bungeesync.command.debug");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if (debug.contains(commandSender)) {
            debug.remove(commandSender);
            commandSender.sendMessage(TextComponent.fromLegacyText("§b§l✦ BSync §8> §fDebug §cdisabled§7!"));
        }
        else {
            debug.add(commandSender);
            commandSender.sendMessage(TextComponent.fromLegacyText("§b§l✦ BSync §8> §fDebug §aenabled§7!"));
        }
    }
}
