/*
 * Runs the plug-in's two console commands through the plugin manager and reads their effects from
 * the printed output and from the other proxy's socket. The debug test expects each outgoing and
 * incoming message to be echoed as its action and numbered fields, but only while debug is on. The
 * text test expects a local player to get the component directly. A player known only through
 * another proxy is expected to get it as a SEND_MESSAGE.
 */
package sk.rentaza.bungeesync.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sk.rentaza.bungeesync.code.Network.*;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import sk.rentaza.bungeesync.code.internal.commands.DebugCommand;

class CommandsTest {

    @Test
    void debugTogglesAndShowsWhatGoesOutAndComesIn() throws Exception {
        ProxiedPlayer unpermitted = PROXY.login("Curious", 10, Set.of());
        PROXY.getPluginManager().dispatchCommand(unpermitted, "bsyncdebug");
        // A player without permission must not end up in the static debug set.
        assertFalse(DebugCommand.debug.contains(unpermitted));
        PROXY.quit("Curious");

        PROXY.getPluginManager().dispatchCommand(PROXY.getConsole(), "bsyncdebug");
        awaitOutput("✦ BSync > Debug enabled!");
        api().broadcast("watched");
        awaitOutput("✦ BSync > Going BROADCAST! (Data: 1==false 2==watched)");
        send("BROADCAST", "false", "heard");
        awaitOutput("✦ BSync > Coming BROADCAST! (Data: 1==false 2==heard)");

        PROXY.getPluginManager().dispatchCommand(PROXY.getConsole(), "bsyncdebug");
        awaitOutput("✦ BSync > Debug disabled!");
        api().broadcast("unwatched");
        // Waiting for the message first proves it was sent, so the missing debug line below is not
        // just late.
        awaitSent("BROADCAST", "unwatched");
        assertFalse(output().contains("2==unwatched"));
    }

    @Test
    void testTextReachesExampleUserHereOrThroughItsProxy() throws Exception {
        PROXY.login("ExampleUser", 10, Set.of());
        PROXY.getPluginManager().dispatchCommand(PROXY.getConsole(), "bsynctest");
        awaitOutput("[ExampleUser] {\"extra\":[{\"color\":\"red\",\"clickEvent\":{\"action\":\"suggest_command\","
                + "\"value\":\"/test\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":[{\"color\":\"aqua\","
                + "\"text\":\"Test Hover\"}]},\"text\":\"Test \"}");
        PROXY.quit("ExampleUser");
        // Once the local name is gone, the second run can only find ExampleUser through the remote
        // entry.
        await(() -> !api().isAnywhere("ExampleUser"));

        UUID remote = UUID.randomUUID();
        send("ADD_PLAYER", rawPlayer(remote, "ExampleUser", 10));
        await(() -> api().isAnywhere(remote));
        PROXY.getPluginManager().dispatchCommand(PROXY.getConsole(), "bsynctest");
        String[] message = awaitSent("SEND_MESSAGE", remote.toString());
        assertEquals("true", message[2]);
        // Only a prefix is checked: /b/b/ precedes each event, =-= joins the event type to its
        // action, and /t/t/ precedes the event's value.
        assertTrue(message[3].startsWith("§cTest /b/b/HoverEvent=-=SHOW_TEXT/t/t/§bTest Hover"
                + "/b/b/ClickEvent=-=SUGGEST_COMMAND/t/t//test/c/c/"), message[3]);
        send("REMOVE_PLAYER", remote.toString());
    }
}
