/*
 * Follows one local player through login, a redirected server switch, a normal switch and quit. At
 * each step it checks the ADD_PLAYER, UPDATE_SERVER or REMOVE_PLAYER message the other proxy got,
 * and the plug-in's own player cache.
 */
package sk.rentaza.bungeesync.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sk.rentaza.bungeesync.code.Network.*;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

class PlayerEventsTest {

    /**
     * Sets the target at HIGHEST priority, so the server reached differs from the one asked for.
     */
    public static class ToLobby implements Listener {
        @EventHandler(priority = EventPriority.HIGHEST)
        public void redirect(ServerConnectEvent e) {
            e.setTarget(PROXY.getServerInfo("lobby"));
        }
    }

    @Test
    void joinServerChangeAndLeaveAreCachedAndShared() {
        ProxiedPlayer player = PROXY.login("Joiner", 25, Set.of("some.permission"));
        UUID uuid = player.getUniqueId();

        assertEquals("{uuid=" + uuid + "|name=Joiner|ping=25|permissions=[some.permission]}",
                awaitSent("ADD_PLAYER", uuid.toString())[1]);
        // Lookups by UUID and by name must return the very same cached object.
        assertSame(api().getWrappedProxiedPlayer(uuid), api().getWrappedProxiedPlayer("Joiner"));
        assertTrue(api().isOnThisProxy(uuid));
        assertTrue(api().getPlayerNames().contains("Joiner"));

        // another plug-in sends the player elsewhere: the server the player reached is recorded
        Listener toLobby = new ToLobby();
        PROXY.getPluginManager().registerListener(PLUGIN, toLobby);
        player.connect(PROXY.getServerInfo("game"));
        // Removed right after the connect, so the second connect below reaches game as asked.
        PROXY.getPluginManager().unregisterListener(toLobby);
        awaitSent("UPDATE_SERVER", uuid + "//arg//lobby");
        // The cache must hold lobby, the server actually reached, not game, the one requested.
        assertSame(PROXY.getServerInfo("lobby"), api().getWrappedProxiedPlayer(uuid).getServerInfo());

        player.connect(PROXY.getServerInfo("game"));
        awaitSent("UPDATE_SERVER", uuid + "//arg//game");
        assertSame(PROXY.getServerInfo("game"), api().getWrappedProxiedPlayer(uuid).getServerInfo());
        assertSame(PROXY.getServerInfo("game"), api().getServerInfoOf(uuid));

        PROXY.quit("Joiner");
        awaitSent("REMOVE_PLAYER", uuid.toString());
        assertFalse(api().isAnywhere(uuid));
        assertFalse(api().isAnywhere("Joiner"));
    }
}
