/*
 * Waits up to 21 seconds for a periodic UPDATE_PINGS that lists this local player as uuid=33.
 */
package sk.rentaza.bungeesync.code;

import static sk.rentaza.bungeesync.code.Network.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.md_5.bungee.api.connection.ProxiedPlayer;

class UpdatersTest {

    @Test
    void pingsOfThisProxysPlayersAreSharedEveryTwentySeconds() {
        ProxiedPlayer player = PROXY.login("Pinged", 33, Set.of());
        await(() -> sent("UPDATE_PINGS", player.getUniqueId() + "=33") != null, 21_000);
        PROXY.quit("Pinged");
    }
}
