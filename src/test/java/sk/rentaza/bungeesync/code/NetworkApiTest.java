/*
 * Exercises the plug-in's outward API through api(), both for a player logged in here and for one
 * known only from an ADD_PLAYER message. Each call is checked for its local effect in the output
 * or the player object and, where it shares, for the exact fields the other proxy's socket got.
 * Negative cases send a later broadcast, wait for it, then assert the unwanted message is absent,
 * which relies on messages going out in the order they were made.
 */
package sk.rentaza.bungeesync.code;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static sk.rentaza.bungeesync.code.Network.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

class NetworkApiTest {

    /** A player of another proxy, as this one learns of it. */
    private static UUID remote(String name, int ping) throws Exception {
        UUID uuid = UUID.randomUUID();
        send("ADD_PLAYER", rawPlayer(uuid, name, ping));
        await(() -> api().isAnywhere(uuid));
        return uuid;
    }

    @Test
    void componentBroadcastsAreShared() {
        api().broadcast(TextComponent.fromLegacyText("§ccomponents for all"));
        // Field 1 is true for component content, which goes out as its legacy text.
        assertArrayEquals(new String[]{"BROADCAST", "true", "§ccomponents for all"}, awaitSent("BROADCAST", "components for all"));
    }

    @Test
    void messagesAreDeliveredHereOrSharedAndUnknownNamesAreSkipped() throws Exception {
        PROXY.login("HereReader", 10, Set.of());
        UUID away = remote("AwayReader", 10);

        api().sendMessage("local words", "HereReader", true);
        awaitOutput("[HereReader] local words");
        api().sendMessage("far words", "AwayReader", true);
        // A remote player is addressed by UUID, and false in field 2 marks plain text.
        assertArrayEquals(new String[]{"SEND_MESSAGE", away.toString(), "false", "far words"}, awaitSent("SEND_MESSAGE", "far words"));
        api().sendMessage("lost words", "Nobody", true);
        api().broadcast("after lost words");
        awaitSent("BROADCAST", "after lost words");
        // No player is called Nobody, so nothing went out for it, and the later broadcast shows
        // sending had passed that point.
        assertNull(sent("SEND_MESSAGE", "lost words"));
        PROXY.quit("HereReader");
    }

    @Test
    void serverCommandsRunHereAndAreSharedOnRequest() {
        List<String> ran = new ArrayList<>();
        PROXY.getPluginManager().registerCommand(PLUGIN, new Command("apiprobe") {
            @Override
            public void execute(CommandSender sender, String[] args) {
                ran.add(String.join(" ", args));
            }
        });

        api().sendServerCommand("apiprobe shared", true);
        api().sendServerCommand("apiprobe kept", false);
        // Both calls ran the command here before returning; only the true flag also sends
        // DISPATCH_COMMAND.
        assertEquals(List.of("shared", "kept"), ran);
        awaitSent("DISPATCH_COMMAND", "apiprobe shared");
        api().broadcast("after kept");
        awaitSent("BROADCAST", "after kept");
        assertNull(sent("DISPATCH_COMMAND", "apiprobe kept"));
    }

    @Test
    void playersAreMovedHereOrThroughTheirProxy() throws Exception {
        ProxiedPlayer here = PROXY.login("HereMover", 10, Set.of());
        UUID away = remote("AwayMover", 10);

        api().sendPlayerTo(PROXY.getServerInfo("lobby"), "HereMover", true);
        // Checked without waiting, since connecting a local player here completes within the call.
        assertSame(PROXY.getServerInfo("lobby"), here.getServer().getInfo());
        api().sendPlayerTo(PROXY.getServerInfo("lobby"), "AwayMover", true);
        // A remote player's move goes out as SEND_TO_SERVER with its UUID and the server name.
        awaitSent("SEND_TO_SERVER", away + "//arg//lobby");
        PROXY.quit("HereMover");
    }

    @Test
    void pingIsLiveHereAndCachedForOthers() throws Exception {
        ProxiedPlayer here = PROXY.login("HerePing", 40, Set.of());
        UUID away = remote("AwayPing", 70);
        // A shared ping for a local player; settle() makes sure it was handled before asserting.
        send("UPDATE_PING", here.getUniqueId().toString(), "999");
        settle();

        // 40, not 999: a local player's ping comes from the proxy, so the shared value is not
        // used.
        assertEquals(40, api().getPingOf("HerePing"));
        assertEquals(70, api().getPingOf(away));
        PROXY.quit("HerePing");
    }

    @Test
    void cachesAreSharedByKindAndUnknownIdsSendNothing() {
        api().getOrCreateListCache("outgoing").addAll(List.of("b", "a"));
        api().getOrCreateSetCache("outgoing").add("s");
        api().getOrCreateMapCache("outgoing").put("k", "v");
        // Each update sends its cache under a numeric kind: 1 list, 2 set, 3 map, as the arrays
        // below expect.
        api().updateListCache("outgoing");
        api().updateSetCache("outgoing");
        api().updateMapCache("outgoing");
        api().updateMapCache("never made");
        api().broadcast("after caches");

        awaitSent("BROADCAST", "after caches");
        // The list keeps insertion order b then a, joined by /a/a/, and a map entry is k=-=v.
        assertArrayEquals(new String[]{"UPDATE_CACHE", "1", "outgoing", "b/a/a/a"}, sent("UPDATE_CACHE", "1//arg//outgoing"));
        assertArrayEquals(new String[]{"UPDATE_CACHE", "2", "outgoing", "s"}, sent("UPDATE_CACHE", "2//arg//outgoing"));
        assertArrayEquals(new String[]{"UPDATE_CACHE", "3", "outgoing", "k=-=v"}, sent("UPDATE_CACHE", "3//arg//outgoing"));
        // Updating an id never created sends nothing.
        assertNull(sent("UPDATE_CACHE", "never made"));
    }
}
