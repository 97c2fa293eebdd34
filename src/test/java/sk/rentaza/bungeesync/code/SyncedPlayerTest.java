/*
 * Checks SyncedPlayer lookups and calls. An unknown name or UUID throws NullPointerException, and
 * for a local player the permission checks, location, ping, messaging and moving must agree with
 * the proxy and the shared cache.
 */
package sk.rentaza.bungeesync.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sk.rentaza.bungeesync.code.Network.*;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import sk.rentaza.bungeesync.code.api.SyncedPlayer;

class SyncedPlayerTest {

    @Test
    void anUnknownPlayerCannotBeHad() {
        assertThrows(NullPointerException.class, () -> SyncedPlayer.from("Ghost"));
        assertThrows(NullPointerException.class, () -> SyncedPlayer.from(UUID.randomUUID()));
    }

    @Test
    void aPlayerOfThisProxyIsCheckedMessagedAndMoved() {
        ProxiedPlayer player = PROXY.login("Synced", 12, Set.of("perm.yes"));
        SyncedPlayer synced = SyncedPlayer.from(player.getUniqueId());

        assertTrue(synced.isPermitted("perm.yes"));
        assertFalse(synced.isPermitted("perm.no"));
        assertTrue(synced.isOnThisProxy());
        assertTrue(synced.isAnywhere());
        assertEquals(12, synced.getPing());

        synced.sendMessage("hello synced");
        awaitOutput("[Synced] hello synced");
        synced.sendToServer(PROXY.getServerInfo("game"));
        // The server is read back without waiting, while the UPDATE_SERVER to other proxies is
        // awaited because it goes out asynchronously.
        assertSame(PROXY.getServerInfo("game"), synced.getServerInfo());
        awaitSent("UPDATE_SERVER", player.getUniqueId() + "//arg//game");
        PROXY.quit("Synced");
    }
}
