/*
 * Feeds this proxy's player events into the shared WrappedProxiedServer with sharing enabled. A
 * post-login adds a wrapped copy of the player, a disconnect removes the player by UUID, and a
 * completed server connection records the new ServerInfo. The static helpers forward to the same
 * server object but take the share flag from the caller; updatePlayer and removeAllPlayers take no
 * flag at all.
 */
package sk.rentaza.bungeesync.code.internal;

import java.util.UUID;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import sk.rentaza.bungeesync.code.internal.data.DataWatcher;

@SuppressWarnings("all")
public class SyncListener implements Listener {

    @EventHandler
    public void login(PostLoginEvent e) {
        // Converts the live ProxiedPlayer into the wrapped form that the server object stores.
        WrappedProxiedPlayer wrappedProxiedPlayer = DataWatcher.WrappedPlayer.fromInstance(e.getPlayer());

        addPlayer(wrappedProxiedPlayer, true);
    }

    @EventHandler
    public void quit(PlayerDisconnectEvent e) {
        // Removal is keyed only by UUID, so it reaches whatever entry the server holds for that
        // player.
        UUID uuid = e.getPlayer().getUniqueId();

        removePlayer(uuid, true);
    }

    @EventHandler
    public void change(ServerConnectedEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();

        // Called with the server the player has just connected to, and with sharing on so other
        // proxies learn of the switch.
        BungeeSync.getWrappedProxiedServer().updateServerInfo(uuid, e.getServer().getInfo(), true);
    }

    // Modifying
    public static void addPlayer(WrappedProxiedPlayer wrappedProxiedPlayer, boolean share) {
        BungeeSync.getWrappedProxiedServer().addPlayer(wrappedProxiedPlayer, share);
    }

    /**
     * Replaces the stored entry for the UUID; no share flag is passed, so any propagation is left
     * to the server object.
     */
    public static void updatePlayer(UUID uuid, WrappedProxiedPlayer wrappedProxiedPlayer) {
        BungeeSync.getWrappedProxiedServer().updatePlayer(uuid, wrappedProxiedPlayer);
    }

    public static void removePlayer(UUID uuid, boolean share) {
        BungeeSync.getWrappedProxiedServer().removePlayer(uuid, share);
    }

    public static void updatePing(UUID uuid, int ping, boolean share) {
        BungeeSync.getWrappedProxiedServer().updatePingFor(uuid, ping, share);
    }

    public static void updateServer(UUID uuid, ServerInfo info, boolean share) {
        BungeeSync.getWrappedProxiedServer().updateServerInfo(uuid, info, share);
    }

    /**
     * Clears every player from the server view and passes no share flag.
     */
    public static void removeAllPlayers() {
        BungeeSync.getWrappedProxiedServer().removeAllPlayers();
    }

}
