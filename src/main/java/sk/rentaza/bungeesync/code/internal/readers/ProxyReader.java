/*
 * Turns positional string arguments from other proxies into local actions: messages, broadcasts,
 * console commands, player list changes, pings and caches. Structured values arrive in DataWatcher
 * raw formats and are decoded with its matching methods. readProxyOn and readUpdatePlayers form a
 * handshake. A peer answers an announced proxy UUID with UPDATE_PLAYERS, led by that UUID and
 * followed by its player records, and only the proxy with that UUID applies the reply.
 */
package sk.rentaza.bungeesync.code.internal.readers;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;

import sk.rentaza.bungeesync.code.api.SyncedPlayer;
import sk.rentaza.bungeesync.code.internal.BungeeSync;
import sk.rentaza.bungeesync.code.internal.DataShare;
import sk.rentaza.bungeesync.code.internal.SyncListener;
import sk.rentaza.bungeesync.code.internal.WrappedProxiedPlayer;
import sk.rentaza.bungeesync.code.internal.data.DataWatcher;
import sk.rentaza.bungeesync.code.internal.enums.ShareAction;

public class ProxyReader {

    //reading data from bungeeCord

    //is called when send message from another proxy
    public static void readSendMessage(List<String> args) {
        if (args.size() == 0) return;

        UUID uuid = UUID.fromString(args.get(0));
        // args[1] says whether args[2] is a WrappedChat raw string or plain text; parseBoolean
        // treats anything other than true, in any case, as false.
        boolean component = Boolean.parseBoolean(args.get(1));
        String message = args.get(2);

        if (component) {
            BaseComponent[] baseComponents = DataWatcher.WrappedChat.fromRaw(message);

            BungeeSync.getWrappedProxiedServer().sendMessage(baseComponents, uuid, false);
        }
        else {
            BungeeSync.getWrappedProxiedServer().sendMessage(message, uuid, false);
        }
    }

    //is called when broadcast global message from another proxy
    public static void readBroadcast(List<String> args) {
        if (args.size() == 0) return;

        boolean component = Boolean.parseBoolean(args.get(0));
        String message = args.get(1);

        if (component) {
            ProxyServer.getInstance().broadcast(DataWatcher.WrappedChat.fromRaw(message));
        }
        else {
            ProxyServer.getInstance().broadcast(message);
        }
    }

    //remove player on other bungeeCord when player disconnect
    public static void readRemovePlayer(List<String> args) {
        if (args.size() == 0) return;

        UUID uuid = UUID.fromString(args.get(0));

        SyncListener.removePlayer(uuid, false);
    }

    public static void readDispatchCommand(List<String> args) {
        if (args.size() == 0) return;

        String command = args.get(0);
        BungeeSync.getWrappedProxiedServer().sendServerCommand(command, false);
    }

    public static void readAddPlayer(List<String> args) {
        if (args.size() == 0) return;

        String rawPlayer = args.get(0);
        // args[0] is one record in the layout written by playerToRaw.
        WrappedProxiedPlayer wrappedProxiedPlayer = DataWatcher.WrappedPlayer.fromRaw(rawPlayer);
        SyncListener.addPlayer(wrappedProxiedPlayer, false);

    }

    //is called from other bungeeCord when loads for initial update
    public static void readProxyOn(List<String> args) {
        if (args.size() == 0) return;

        UUID bungeeId = UUID.fromString(args.get(0));

        Collection<SyncedPlayer> players = BungeeSync.getWrappedProxiedServer().getPlayers();

        // Slot 0 carries the requesting proxy's UUID so readUpdatePlayers can match it; e.g. three
        // local players give a four-element payload.
        String[] data = new String[players.size() + 1];
        data[0] = "" + bungeeId;

        int counter = 1;
        for (SyncedPlayer player : players) {

            data[counter] = DataWatcher.WrappedPlayer.playerToRaw(player.getWrappedProxiedPlayer());

            counter++;
        }

        DataShare.sendData(ShareAction.UPDATE_PLAYERS, data);
    }

    //received from other bungeeCord as response when bungeeCords starting for the first time
    public static void readUpdatePlayers(List<String> args) {
        if (args.size() == 0) return;

        UUID proxy = UUID.fromString(args.get(0));

        // Replies meant for another proxy's startup are ignored.
        if (!proxy.equals(BungeeSync.getBungeeId())) return;

        // SyncListener.removeAllPlayers runs before the records are applied, so the result
        // reflects only this reply.
        SyncListener.removeAllPlayers();

        int counter = -1;
        for (String raw : args) {

            // The pre-increment makes counter 0 on the first element, the proxy UUID, which is
            // skipped; each later element is decoded as a player record.
            if (++counter == 0) continue;

            WrappedProxiedPlayer wrappedProxiedPlayer = DataWatcher.WrappedPlayer.fromRaw(raw);

            UUID uuid = wrappedProxiedPlayer.getUuid();

            SyncListener.updatePlayer(uuid, wrappedProxiedPlayer);
        }
    }

    public static void readUpdatePings(List<String> args) {
        if (args.size() == 0) return;
        for (String raw : args) {
            // Each argument has the form uuid=ping, e.g. <uuid>=35.
            UUID uuid = UUID.fromString(raw.split("=")[0]);
            int ping = Integer.parseInt(raw.split("=")[1]);

            // Only players not connected to this proxy take the remote ping.
            if (!BungeeSync.getWrappedProxiedServer().isOnThisProxy(uuid)) {
                SyncListener.updatePing(uuid, ping, false);
            }
        }
    }

    public static void readUpdateCache(List<String> args) {
        if (args.size() == 0) return;

        // args[0] picks the decoder (1 list, 2 set, 3 map), args[1] is the cache id, and args[2],
        // when present, holds the raw data.
        int type = Integer.parseInt(args.get(0));
        String id = args.get(1);
        String raw = "";

        // With no third argument raw stays empty, and each decoder turns that into an empty
        // collection.
        if (args.size() > 2) {
            raw = args.get(2);
        }

        // Any other type value matches no case, so no cache is updated.
        switch (type) {
            case 1:

                BungeeSync.getWrappedProxiedServer().updateCache(id, DataWatcher.WrappedCache.listFromRaw(raw));
                break;
            case 2:

                BungeeSync.getWrappedProxiedServer().updateCache(id, DataWatcher.WrappedCache.setFromRaw(raw));
                break;
            case 3:

                BungeeSync.getWrappedProxiedServer().updateCache(id, DataWatcher.WrappedCache.mapFromRaw(raw));
                break;
        }
    }
}
