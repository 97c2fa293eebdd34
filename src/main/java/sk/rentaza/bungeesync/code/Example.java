/*
 * Shows how calling code reaches the synced proxy view through BungeeSync and wraps a player in
 * SyncedPlayer. Every return value is discarded, so each method only demonstrates the shape of the
 * calls.
 */
package sk.rentaza.bungeesync.code;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

import sk.rentaza.bungeesync.code.api.SyncedPlayer;
import sk.rentaza.bungeesync.code.internal.BungeeSync;
import sk.rentaza.bungeesync.code.internal.WrappedProxiedServer;

public class Example {

    public static void proxyActions() {
        WrappedProxiedServer proxy = BungeeSync.getWrappedProxiedServer();

        proxy.broadcast("Your message");
        proxy.broadcast(TextComponent.fromLegacyText("Message can be also a BaseComponent[]"));

        proxy.getPlayers();
        proxy.getPlayerNames();

        proxy.getPlayersCount();
    }

    public static void playerActions() {
        // from(String) resolves the argument as a player name through the wrapped server and
        // throws NullPointerException when no player has that name.
        SyncedPlayer player = SyncedPlayer.from("Name/UUID or WrappedProxiedPlayer");

        player.getWrappedProxiedPlayer().getName();
        player.getWrappedProxiedPlayer().getUuid();

        // Both checks delegate to the wrapped server with this player's wrapped form rather than
        // reading local proxy state.
        player.isOnThisProxy();
        player.isAnywhere();

        player.isPermitted("Permission");

        player.getPing();
        player.getServerInfo();

        player.sendMessage("Your Message");
        player.sendMessage(TextComponent.fromLegacyText("I recommend use BaseComponent[]"));

        player.sendToServer(ProxyServer.getInstance().getServerInfo("Send player to another server"));
    }


}
