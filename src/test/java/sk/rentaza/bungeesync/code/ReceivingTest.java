/*
 * Plays the other proxy by writing messages to the plug-in's port and checks what each changes
 * here. That covers the player cache, a local player's server and chat, console commands, and
 * list, set and map caches. Messages are handled one after another, so settle() or an await on the
 * last effect comes before the assertions. The last test covers the startup exchange:
 * TURN_PROXY_ON from an unknown proxy is answered with UPDATE_PLAYERS. That message replaces the
 * players here only when it carries this proxy's own id.
 */
package sk.rentaza.bungeesync.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sk.rentaza.bungeesync.code.Network.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

import sk.rentaza.bungeesync.code.internal.BungeeSync;

/** What another proxy of the network sends, and its effect here. */
class ReceivingTest {
    /**
     * Serialized chat: a green Join component with a SHOW_TEXT hover of aqua Tip and an OPEN_URL
     * click.
     */
    private static final String HOVER_AND_CLICK =
            "§aJoin/b/b/HoverEvent=-=SHOW_TEXT/t/t/§bTip/b/b/ClickEvent=-=OPEN_URL/t/t/https://example.org";

    @Test
    void playersAreAddedUpdatedAndRemoved() throws Exception {
        UUID remote = UUID.randomUUID();
        // The unknown action goes first; the ADD_PLAYER after it still being applied shows it did
        // not stop the reading.
        send("NO_SUCH_ACTION", "ignored");
        send("ADD_PLAYER", "{uuid=" + remote + "|name=Remote|ping=70|permissions=[a.b, c.d]}");
        await(() -> api().isAnywhere("Remote"));
        assertEquals(List.of("a.b", "c.d"), api().getWrappedProxiedPlayer(remote).getPermissions());
        assertFalse(api().isOnThisProxy(remote));

        send("UPDATE_PING", remote.toString(), "80");
        send("UPDATE_SERVER", remote.toString(), "lobby");
        ProxiedPlayer local = PROXY.login("Local", 15, Set.of());
        settle();
        // UPDATE_PINGS skips this proxy's own players, whose ping the proxy knows
        send("UPDATE_PINGS", remote + "=90", local.getUniqueId() + "=999");
        settle();
        // 90 from the batch replaces the 80 from the single UPDATE_PING.
        assertEquals(90, api().getPingOf(remote));
        assertEquals(15, api().getWrappedProxiedPlayer(local.getUniqueId()).getPing());
        assertSame(PROXY.getServerInfo("lobby"), api().getServerInfoOf("Remote"));

        send("REMOVE_PLAYER", remote.toString());
        await(() -> !api().isAnywhere(remote));
        assertNull(api().getWrappedProxiedPlayer("Remote"));
        // After removal, the ping query gives 0 and the server query null rather than failing.
        assertEquals(0, api().getPingOf(remote));
        assertNull(api().getServerInfoOf(remote));
        PROXY.quit("Local");
    }

    @Test
    void playersAreMovedAndMessagedAndCommandsRun() throws Exception {
        ProxiedPlayer player = PROXY.login("Receiver", 20, Set.of());
        List<String> ran = new ArrayList<>();
        PROXY.getPluginManager().registerCommand(PLUGIN, new Command("probe") {
            @Override
            public void execute(CommandSender sender, String[] args) {
                ran.add(sender.getName() + " " + String.join(" ", args));
            }
        });

        send("SEND_TO_SERVER", player.getUniqueId().toString(), "game");
        // The message is handled on another thread, so the test waits for the server to be set.
        await(() -> player.getServer() != null);
        assertSame(PROXY.getServerInfo("game"), player.getServer().getInfo());

        send("SEND_MESSAGE", player.getUniqueId().toString(), "false", "plain words");
        awaitOutput("[Receiver] plain words");
        // Four messages go out without waiting; in-order handling lets the wait for the last
        // broadcast cover the earlier ones.
        send("SEND_MESSAGE", player.getUniqueId().toString(), "true", HOVER_AND_CLICK);
        send("BROADCAST", "true", HOVER_AND_CLICK.replace("Join", "Everyone"));
        send("BROADCAST", "false", "to all");
        send("DISPATCH_COMMAND", "probe from afar");
        awaitOutput("[Receiver] to all");
        String shown = output();
        // Both the personal message and the component broadcast must render the same click and
        // hover JSON.
        for (String text : List.of("Join", "Everyone")) {
            assertTrue(shown.contains("\"clickEvent\":{\"action\":\"open_url\",\"value\":\"https://example.org\"},"
                    + "\"hoverEvent\":{\"action\":\"show_text\",\"value\":[{\"color\":\"aqua\",\"text\":\"Tip\"}]},"
                    + "\"text\":\"" + text + "\""), text);
        }
        // Received commands run as the console, so the recorded sender is CONSOLE.
        await(() -> ran.contains("CONSOLE from afar"));
        PROXY.quit("Receiver");
    }

    @Test
    void cachesAreReplacedByKind() throws Exception {
        // The local entry added here must be gone afterwards: an update replaces the whole cache.
        api().getOrCreateListCache("shared").add("old");
        // The same payload goes in as list kind 1 and as set kind 2: the list keeps the second x,
        // the set collapses it.
        send("UPDATE_CACHE", "1", "shared", "x/a/a/y/a/a/x");
        send("UPDATE_CACHE", "2", "shared", "x/a/a/y/a/a/x");
        send("UPDATE_CACHE", "3", "shared", "k=-=v/a/a/l=-=w");
        // A map update with no payload field leaves an empty map.
        send("UPDATE_CACHE", "3", "emptied");
        settle();

        assertEquals(List.of("x", "y", "x"), api().getOrCreateListCache("shared"));
        assertEquals(Set.of("x", "y"), api().getOrCreateSetCache("shared"));
        assertEquals(Map.of("k", "v", "l", "w"), api().getOrCreateMapCache("shared"));
        assertEquals(Map.of(), api().getOrCreateMapCache("emptied"));
    }

    @Test
    void aStartingProxyIsAnsweredAndOnlyItsOwnAnswerReplacesThePlayers() throws Exception {
        ProxiedPlayer local = PROXY.login("Known", 30, Set.of("x"));
        UUID remote = UUID.randomUUID();
        send("ADD_PLAYER", rawPlayer(remote, "AlsoKnown", 40));
        UUID newProxy = UUID.randomUUID();
        send("TURN_PROXY_ON", newProxy.toString());
        String[] answer = awaitSent("UPDATE_PLAYERS", newProxy.toString());
        // Index 1 is the addressed proxy id; the fields from index 2 on are player records.
        List<String> players = List.of(answer).subList(2, answer.length);
        assertTrue(players.contains("{uuid=" + local.getUniqueId() + "|name=Known|ping=30|permissions=[x]}"), players::toString);
        assertTrue(players.contains(rawPlayer(remote, "AlsoKnown", 40)), players::toString);
        // The count covers every known player, local and remote alike.
        assertEquals(api().getPlayersCount(), players.size());

        UUID stranger = UUID.randomUUID();
        // An answer addressed to another proxy's id must change nothing here.
        send("UPDATE_PLAYERS", newProxy.toString(), rawPlayer(stranger, "Stranger", 1));
        settle();
        assertFalse(api().isAnywhere(stranger));

        UUID kept = UUID.randomUUID();
        // Addressed to this proxy's own id, it replaces all known players, including the local
        // Known, so only Kept remains.
        send("UPDATE_PLAYERS", BungeeSync.getBungeeId().toString(), rawPlayer(kept, "Kept", 5));
        await(() -> api().isAnywhere("Kept"));
        assertEquals(List.of("Kept"), api().getPlayerNames());
        assertEquals(5, api().getPingOf(kept));
        PROXY.quit("Known");
    }
}
