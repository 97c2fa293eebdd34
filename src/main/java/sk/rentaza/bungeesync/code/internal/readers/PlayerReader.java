/*
 * Applies player changes received from another proxy. Each reader parses positional string
 * arguments: args[0] is a player UUID and args[1] is a server name or a ping. It then passes them
 * to the proxy wrapper or SyncListener with the flag false.
 */
package sk.rentaza.bungeesync.code.internal.readers;

import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

import sk.rentaza.bungeesync.code.internal.BungeeSync;
import sk.rentaza.bungeesync.code.internal.SyncListener;

public class PlayerReader {

    // reading player data from bungeeCord

    public static void readSendToServer(List<String> args) {
        if (args.size() == 0) return;
        UUID uuid = UUID.fromString(args.get(0));
        // The server name is resolved against this proxy's own server list, so it must match a
        // server configured here.
        ServerInfo info = ProxyServer.getInstance().getServerInfo(args.get(1));

        BungeeSync.getWrappedProxiedServer().sendPlayerTo(info, uuid, false);
    }

    public static void readUpdatePing(List<String> args) {
        if (args.size() == 0) return;
        UUID uuid = UUID.fromString(args.get(0));
        int ping = Integer.parseInt(args.get(1));

        SyncListener.updatePing(uuid, ping, false);
    }

    public static void readUpdateServer(List<String> args) {
        if (args.size() == 0) return;
        UUID uuid = UUID.fromString(args.get(0));
        ServerInfo info = ProxyServer.getInstance().getServerInfo(args.get(1));

        SyncListener.updateServer(uuid, info, false);
    }
}
