package sk.rentaza.bungeesync.code.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

import sk.rentaza.bungeesync.code.api.SyncedPlayer;
import sk.rentaza.bungeesync.code.internal.data.DataWatcher;
import sk.rentaza.bungeesync.code.internal.enums.ShareAction;

/**
 * Core class containing all syncing stuff
 * */
public class WrappedProxiedServer {

    /**Map of players connected to same NETWORK of proxies*/
    private final Map<UUID, WrappedProxiedPlayer> wrappedPlayers = new HashMap<>();

    /**Maps player names to their uuids, so players can also be looked up by name
     * */
    private final Map<String, UUID> wrappedPlayersShortcut = new HashMap<>();

    /**Caches used for keeping data synced*/
    private final Map<String, List<String>> listCache = new HashMap<>();
    /**
     * Each cache is keyed by a caller-chosen id, and ids are separate per kind, so a list and a
     * set may share the same id.
     */
    private final Map<String, Set<String>> setCache = new HashMap<>();
    private final Map<String, Map<String, String>> mapCache = new HashMap<>();

    /**
     * Protected, so instances are made within this package or by subclasses.
     */
    protected WrappedProxiedServer() {
    }

    /**
     * Adds player to wrapped cache
     *
     * @param wrappedProxiedPlayer WrappedPlayer to be added
     * @param share should sync change
     * */
    protected void addPlayer(WrappedProxiedPlayer wrappedProxiedPlayer, boolean share) {
        wrappedPlayers.put(wrappedProxiedPlayer.getUuid(), wrappedProxiedPlayer);
        // Both maps are written together; a second player with the same name overwrites the
        // shortcut, so name lookups then resolve only to the latest UUID while both stay in
        // wrappedPlayers.
        wrappedPlayersShortcut.put(wrappedProxiedPlayer.getName(), wrappedProxiedPlayer.getUuid());

        if (share) {
            final String raw = DataWatcher.WrappedPlayer.playerToRaw(wrappedProxiedPlayer);
            DataShare.sendData(ShareAction.ADD_PLAYER, raw);
        }
    }

    /**
     * removes all players from cache
     * */
    protected void removeAllPlayers() {
        wrappedPlayers.clear();
        wrappedPlayersShortcut.clear();
    }

    /**
     * updates WrappedPlayer in cache
     *
     * @param uuid UUID to be replaced
     * @param wrappedProxiedPlayer new WrappedPlayer
     * */
    protected void updatePlayer(UUID uuid, WrappedProxiedPlayer wrappedProxiedPlayer) {
        wrappedPlayers.put(uuid, wrappedProxiedPlayer);
        // If the new player has a different name from the old one, the old name's shortcut entry
        // is left behind and still points at this UUID; lookups by the old name then resolve to
        // the new player.
        wrappedPlayersShortcut.put(wrappedProxiedPlayer.getName(), uuid);
    }

    /**
     * removes WrappedPlayer associated withe UUID
     * */
    protected void removePlayer(UUID uuid, boolean share) {
        final WrappedProxiedPlayer wrappedProxiedPlayer = wrappedPlayers.remove(uuid);
        if (wrappedProxiedPlayer != null) {
            // The name key is taken from the removed player, so the shortcut entry goes with it
            // and both maps stay in step. A later player that reuses the name would lose its
            // shortcut here, because the map is keyed by name only.
            wrappedPlayersShortcut.remove(wrappedProxiedPlayer.getName());

            if (share) {
                DataShare.sendData(ShareAction.REMOVE_PLAYER, uuid+"");
            }
        }
    }

    /**
     * removes given WrappedPlayer
     * */
    protected void removePlayer(WrappedProxiedPlayer wrappedProxiedPlayer, boolean share) {
        // Assumes the player is cached: if the UUID is absent, wrappedPlayers.remove returns null
        // and getName throws NullPointerException before anything is shared. The name entry
        // removed is the one held by the cached player, not the argument's name.
        wrappedPlayersShortcut.remove(wrappedPlayers.remove(wrappedProxiedPlayer.getUuid()).getName());

        if (share) {
            DataShare.sendData(ShareAction.REMOVE_PLAYER, wrappedProxiedPlayer.getUuid()+"");
        }
    }

    /**
     * gets WrappedPlayer associated with uuid. if none is found returns null
     *
     * @param uuid UUID
     * @return WrappedPlayer or null
     * */
    public WrappedProxiedPlayer getWrappedProxiedPlayer(UUID uuid) {
        return wrappedPlayers.get(uuid);
    }

    /**
     * gets WrappedPlayer associated with name. if none is found returns null
     *
     * @param name String name
     * @return WrappedPlayer or null
     * */
    public WrappedProxiedPlayer getWrappedProxiedPlayer(String name) {
        // If the name is unknown, shortcut.get yields null and wrappedPlayers.get(null) returns
        // null, since HashMap allows a null key lookup; so an unknown name gives null rather than
        // an exception.
        return wrappedPlayers.get(wrappedPlayersShortcut.get(name));
    }

    /**
     * checks whether WrappedPlayer is connected to same proxy in network as is the one where player is called from
     *
     * @param wrappedProxiedPlayer WrappedPlayer to be checked.
     * @return true - if player is on sane proxy, false if not
     * */
    public boolean isOnThisProxy(WrappedProxiedPlayer wrappedProxiedPlayer) {
        return ProxyServer.getInstance().getPlayer(wrappedProxiedPlayer.getUuid()) != null;
    }

    /**
     * checks whether player is newtork based on its name is connected to same proxy in network as is the one where player is called from
     *
     * @param name String name of player to be checked
     * @return true - if player is on same proxy, false if not
     * */
    public boolean isOnThisProxy(String name) {
        return ProxyServer.getInstance().getPlayer(name) != null;
    }

    /**
     * checks whether player is newtork based on its uuid is connected to same proxy in network as is the one where player is called from
     *
     * @param uuid UUID of player to be checked
     * @return true - if player is on same proxy, false if not
     * */
    public boolean isOnThisProxy(UUID uuid) {
        return ProxyServer.getInstance().getPlayer(uuid) != null;
    }

    /**
     * checks whether WrappedPlayer is connected to same NETWORK as is the one where player is called from
     *
     * @param wrappedProxiedPlayer WrappedPlayer to be checked.
     * @return true - if player is on newtork, false if not
     * */
    public boolean isAnywhere(WrappedProxiedPlayer wrappedProxiedPlayer) {
        // containsValue scans every entry and depends on WrappedProxiedPlayer's equals, so it
        // costs time proportional to the number of players.
        return wrappedPlayers.containsValue(wrappedProxiedPlayer);
    }

    /**
     * checks whether player is newtork based on its uuid is connected to same NETWORK as is the one where player is called from
     *
     * @param uuid UUID of player to be checked
     * @return true - if player is on newtork, false if not
     * */
    public boolean isAnywhere(UUID uuid) {
        return wrappedPlayers.containsKey(uuid);
    }

    /**
     * checks whether player is newtork based on its name is connected to same NETWORK as is the one where player is called from
     *
     * @param name String name of player to be checked
     * @return true - if player is on newtork, false if not
     * */
    public boolean isAnywhere(String name) {
        return wrappedPlayersShortcut.containsKey(name);
    }

    /**
     * gets count of players in proxy network
     *
     * @return int count of players
     * */
    public int getPlayersCount() {
        // The count comes from the UUID map, so players sharing a name still count separately here
        // but appear once in getPlayerNames.
        return wrappedPlayers.values().size();
    }

    /**
     * gets all players in proxy network and wraps them in SyncedPlayers
     *
     * @return Collection of SyncedPlayer
     * */
    public Collection<SyncedPlayer> getPlayers() {
        // A HashSet is used, so SyncedPlayer wrappers that compare equal collapse into one; the
        // order is not defined.
        Set<SyncedPlayer> value = new HashSet<>();

        for (WrappedProxiedPlayer wrappedProxiedPlayer : wrappedPlayers.values()) {
            value.add(SyncedPlayer.from(wrappedProxiedPlayer));
        }

        return value;
    }

    /**
     * gets names of all players in proxy network
     *
     * @return List of players names
     * */
    public List<String> getPlayerNames() {
        // Stream.toList returns an unmodifiable snapshot of the names at call time.
        return wrappedPlayersShortcut.keySet().stream().toList();
    }

    /**
     * sends message to all players in proxy network
     *
     * @param message String message to be sent
     * */
    public void broadcast(String message) {
        // The broadcast is delivered locally first and then always shared; the first field,
        // "false", marks plain text, while the component version sends "true" with serialized
        // components.
        ProxyServer.getInstance().broadcast(message);

        DataShare.sendData(ShareAction.BROADCAST, false+"", message);
    }

    /**
     * sends message to all players in proxy network
     *
     * @param message BaseComponent array message to be sent
     * */
    public void broadcast(BaseComponent[] message) {
        ProxyServer.getInstance().broadcast(message);

        DataShare.sendData(ShareAction.BROADCAST, true+"", DataWatcher.WrappedChat.toRaw(message));
    }

    /**
     * sends message to player if player is not found when share is enabled it will send it to other proxies.
     *
     * @param message BaseComponent array message to be send
     * @param name String name
     * @param share bool should share the action to other proxies across your network
     * */
    public void sendMessage(BaseComponent[] message, String name, boolean share) {
        // An unknown name returns silently; nothing is shared, so the player must already be in
        // this proxy's cache to be reached.
        final UUID uuid = wrappedPlayersShortcut.get(name);

        if (uuid == null) {
            return;
        }

        // A local player gets the message directly and nothing is shared; only when the player is
        // elsewhere, and share is true, does the message go out with the UUID, a "true" component
        // flag and the raw components.
        if (isOnThisProxy(uuid)) {
            ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(uuid);
            proxiedPlayer.sendMessage(message);
        }else if (share) {
            DataShare.sendData(ShareAction.SEND_MESSAGE, uuid+"", true+"", DataWatcher.WrappedChat.toRaw(message));
        }
    }

    /**
     * sends message to player if player is not found when share is enabled it will send it to other proxies.
     *
     * @param message String message to be send
     * @param name String name
     * @param share bool should share the action to other proxies across your network
     * */
    public void sendMessage(String message, String name, boolean share) {
        final UUID uuid = wrappedPlayersShortcut.get(name);

        if (uuid == null) {
            return;
        }

        if (isOnThisProxy(uuid)) {
            ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(uuid);
            proxiedPlayer.sendMessage(message);
        }else if (share) {
            DataShare.sendData(ShareAction.SEND_MESSAGE, uuid+"", false+"", message);
        }
    }

    /**
     * sends message to player if player is not found when share is enabled it will send it to other proxies.
     *
     * @param message BaseComponent array message to be send
     * @param uuid UUID
     * @param share bool should share the action to other proxies across your network
     * */
    public void sendMessage(BaseComponent[] message, UUID uuid, boolean share) {
        if (uuid == null) {
            return;
        }

        if (isOnThisProxy(uuid)) {
            ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(uuid);
            proxiedPlayer.sendMessage(message);
        }else if (share) {
            DataShare.sendData(ShareAction.SEND_MESSAGE, uuid+"", true+"", DataWatcher.WrappedChat.toRaw(message));
        }
    }

    /**
     * sends message to player if player is not found when share is enabled it will send it to other proxies.
     *
     * @param message String message to be send
     * @param uuid UUID
     * @param share bool should share the action to other proxies across your network
     * */
    public void sendMessage(String message, UUID uuid, boolean share) {
        if (uuid == null) {
            return;
        }

        if (isOnThisProxy(uuid)) {
            ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(uuid);
            proxiedPlayer.sendMessage(message);
        }else if (share) {
            DataShare.sendData(ShareAction.SEND_MESSAGE, uuid+"", false+"", message);
        }
    }

    /**
     * sends message to player if player is not found when share is enabled it will send it to other proxies.
     *
     * @param message BaseComponent array message to be send
     * @param wrappedProxiedPlayer WrappedPlayer
     * @param share bool should share the action to other proxies across your network
     * */
    public void sendMessage(BaseComponent[] message, WrappedProxiedPlayer wrappedProxiedPlayer, boolean share) {
        // The passed player must not be null, or getUuid throws before the null UUID check.
        final UUID uuid = wrappedProxiedPlayer.getUuid();
        if (uuid == null) {
            return;
        }

        if (isOnThisProxy(uuid)) {
            ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(uuid);
            proxiedPlayer.sendMessage(message);
        }else if (share) {
            DataShare.sendData(ShareAction.SEND_MESSAGE, uuid+"", true+"", DataWatcher.WrappedChat.toRaw(message));
        }
    }

    /**
     * sends message to player if player is not found when share is enabled it will send it to other proxies.
     *
     * @param message String message to be send
     * @param wrappedProxiedPlayer WrappedPlayer
     * @param share bool should share the action to other proxies across your network
     * */
    public void sendMessage(String message, WrappedProxiedPlayer wrappedProxiedPlayer, boolean share) {
        final UUID uuid = wrappedProxiedPlayer.getUuid();
        if (uuid == null) {
            return;
        }

        if (isOnThisProxy(uuid)) {
            ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(uuid);
            proxiedPlayer.sendMessage(message);
        }else if (share) {
            DataShare.sendData(ShareAction.SEND_MESSAGE, uuid+"", false+"", message);
        }
    }

    /**
     * dispatch command on node where this API is called and if share is true it will also dispatch this command on other proxies
     *
     * @param command String without /command seperator
     * @param share bool should share the action to other proxies across your network
     * */
    public void sendServerCommand(String command, boolean share) {
        // The command runs as console on this proxy regardless of share; share only controls
        // whether other proxies run it too.
        ProxyServer.getInstance().getPluginManager().dispatchCommand(ProxyServer.getInstance().getConsole(), command);

        if (share) {
            DataShare.sendData(ShareAction.DISPATCH_COMMAND, command);
        }
    }

    /**
     * sends player to selected serverInfo.
     * @param serverInfo ServerInfo destination server where player will be sent
     * @param name String name of player
     * @param share bool should share the action to other proxies across your network
     * */
    public void sendPlayerTo(ServerInfo serverInfo, String name, boolean share) {
        final UUID uuid = wrappedPlayersShortcut.get(name);
        if (uuid == null) {
            return;
        }

        if (isOnThisProxy(uuid)) {
            final ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(uuid);
            proxiedPlayer.connect(serverInfo);
        }else if (share) {
            final String info = serverInfo.getName();
            DataShare.sendData(ShareAction.SEND_TO_SERVER, uuid+"", info);
        }
    }

    /**
     * sends player to selected serverInfo.
     * @param serverInfo ServerInfo destination server where player will be sent
     * @param uuid UUID of player.
     * @param share bool should share the action to other proxies across your network
     * */
    public void sendPlayerTo(ServerInfo serverInfo, UUID uuid, boolean share) {
        if (isOnThisProxy(uuid)) {
            final ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(uuid);
            proxiedPlayer.connect(serverInfo);
        }else if (share) {
            final String info = serverInfo.getName();
            DataShare.sendData(ShareAction.SEND_TO_SERVER, uuid+"", info);
        }
    }

    /**
     * sends player to selected serverInfo.
     * @param serverInfo ServerInfo destination server where player will be sent
     * @param wrappedProxiedPlayer WrappedPlayer of player.
     * @param share bool should share the action to other proxies across your network
     * */
    public void sendPlayerTo(ServerInfo serverInfo, WrappedProxiedPlayer wrappedProxiedPlayer, boolean share) {
        final UUID uuid = wrappedProxiedPlayer.getUuid();

        if (isOnThisProxy(uuid)) {
            final ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(uuid);
            proxiedPlayer.connect(serverInfo);
        }else if (share) {
            final String info = serverInfo.getName();
            DataShare.sendData(ShareAction.SEND_TO_SERVER, uuid+"", info);
        }
    }

    protected void updatePingFor(String name, int ping, boolean share) {
        // Lookups by name go through the shortcut map, so a name unknown to this proxy is ignored.
        final UUID uuid = wrappedPlayersShortcut.get(name);
        if (uuid == null) {
            return;
        }

        final WrappedProxiedPlayer wrappedProxiedPlayer = wrappedPlayers.get(uuid);
        // Only the name is checked; if the shortcut points at a UUID whose player entry is gone,
        // get returns null and setPing throws.
        wrappedProxiedPlayer.setPing(ping);

        if (share) {
            // Ping is sent as text, for example a ping of 42 goes out as the fields UUID and "42".
            DataShare.sendData(ShareAction.UPDATE_PING, uuid+"", ping+"");
        }
    }

    protected void updatePingFor(UUID uuid, int ping, boolean share) {
        final WrappedProxiedPlayer wrappedProxiedPlayer = wrappedPlayers.get(uuid);
        if (wrappedProxiedPlayer == null) {
            return;
        }

        wrappedProxiedPlayer.setPing(ping);

        if (share) {
            DataShare.sendData(ShareAction.UPDATE_PING, uuid+"", ping+"");
        }
    }

    protected void updatePingFor(WrappedProxiedPlayer wrappedProxiedPlayer, int ping, boolean share) {
        final UUID uuid = wrappedProxiedPlayer.getUuid();

        if (uuid == null) {
            return;
        }

        // The ping is set on the passed object, not on the cached entry, so the cache only changes
        // if this is the same instance that is stored.
        wrappedProxiedPlayer.setPing(ping);

        if (share) {
            DataShare.sendData(ShareAction.UPDATE_PING, uuid+"", ping+"");
        }
    }

    protected void updateServerInfo(String name, ServerInfo serverInfo, boolean share) {
        final UUID uuid = wrappedPlayersShortcut.get(name);

        if (uuid == null || serverInfo == null) {
            return;
        }

        // Name and server are checked, but the cached player may still be missing, in which case
        // setServerInfo throws.
        WrappedProxiedPlayer wrappedProxiedPlayer = wrappedPlayers.get(uuid);
        wrappedProxiedPlayer.setServerInfo(serverInfo);

        if (share) {
            DataShare.sendData(ShareAction.UPDATE_SERVER, uuid+"", serverInfo.getName());
        }
    }

    protected void updateServerInfo(String name, String serverInfoName, boolean share) {
        final UUID uuid = wrappedPlayersShortcut.get(name);
        // The server name is resolved locally, so an update naming a server this proxy does not
        // know is dropped and never shared.
        ServerInfo serverInfo = ProxyServer.getInstance().getServerInfo(serverInfoName);
        if (uuid == null || serverInfo == null) {
            return;
        }

        WrappedProxiedPlayer wrappedProxiedPlayer = wrappedPlayers.get(uuid);
        wrappedProxiedPlayer.setServerInfo(serverInfo);

        if (share) {
            DataShare.sendData(ShareAction.UPDATE_SERVER, uuid+"", serverInfoName);
        }
    }

    protected void updateServerInfo(UUID uuid, ServerInfo serverInfo, boolean share) {
        if (uuid == null || serverInfo == null || !isAnywhere(uuid)) {
            return;
        }

        WrappedProxiedPlayer wrappedProxiedPlayer = wrappedPlayers.get(uuid);
        wrappedProxiedPlayer.setServerInfo(serverInfo);

        if (share) {
            DataShare.sendData(ShareAction.UPDATE_SERVER, uuid+"", serverInfo.getName());
        }
    }

    protected void updateServerInfo(UUID uuid, String serverInfoName, boolean share) {
        ServerInfo serverInfo = ProxyServer.getInstance().getServerInfo(serverInfoName);
        if (uuid == null || serverInfo == null) {
            return;
        }

        WrappedProxiedPlayer wrappedProxiedPlayer = wrappedPlayers.get(uuid);
        wrappedProxiedPlayer.setServerInfo(serverInfo);

        if (share) {
            DataShare.sendData(ShareAction.UPDATE_SERVER, uuid+"", serverInfoName);
        }
    }

    protected void updateServerInfo(WrappedProxiedPlayer wrappedProxiedPlayer, ServerInfo serverInfo, boolean share) {
        final UUID uuid = wrappedProxiedPlayer.getUuid();

        if (uuid == null || serverInfo == null) {
            return;
        }

        // The cached player for this UUID is updated, not the argument; a UUID that is not cached
        // makes this throw.
        WrappedProxiedPlayer cachedPlayer = wrappedPlayers.get(uuid);
        cachedPlayer.setServerInfo(serverInfo);

        if (share) {
            DataShare.sendData(ShareAction.UPDATE_SERVER, uuid+"", serverInfo.getName());
        }
    }

    protected void updateServerInfo(WrappedProxiedPlayer wrappedProxiedPlayer, String serverInfoName, boolean share) {
        final UUID uuid = wrappedProxiedPlayer.getUuid();
        ServerInfo serverInfo = ProxyServer.getInstance().getServerInfo(serverInfoName);
        if (uuid == null || serverInfo == null) {
            return;
        }

        WrappedProxiedPlayer cachedPlayer = wrappedPlayers.get(uuid);
        cachedPlayer.setServerInfo(serverInfo);

        if (share) {
            DataShare.sendData(ShareAction.UPDATE_SERVER, uuid+"", serverInfoName);
        }
    }

    public int getPingOf(String name) {
        final UUID uuid = wrappedPlayersShortcut.get(name);
        if (uuid == null) {
            return 0;
        }

        // A local player's live ping is read from the proxy; the cached value is only used for
        // players on other proxies, and throws if the UUID is no longer in wrappedPlayers.
        if (isOnThisProxy(uuid)) {
            return ProxyServer.getInstance().getPlayer(uuid).getPing();
        }else {
            return wrappedPlayers.get(uuid).getPing();
        }
    }

    public int getPingOf(UUID uuid) {
        if (uuid == null) {
            return 0;
        }

        if (isOnThisProxy(uuid)) {
            return ProxyServer.getInstance().getPlayer(uuid).getPing();
        }else if (isAnywhere(uuid)) {
            return wrappedPlayers.get(uuid).getPing();
        }
        return 0;
    }

    public int getPingOf(WrappedProxiedPlayer wrappedProxiedPlayer) {
        final UUID uuid = wrappedProxiedPlayer.getUuid();

        if (uuid == null) {
            return 0;
        }

        if (isOnThisProxy(uuid)) {
            return ProxyServer.getInstance().getPlayer(uuid).getPing();
        }else if (isAnywhere(uuid)) {
            return wrappedPlayers.get(uuid).getPing();
        }
        return 0;
    }

    public ServerInfo getServerInfoOf(String name) {
        final UUID uuid = wrappedPlayersShortcut.get(name);
        if (uuid == null) {
            return null;
        }

        if (isOnThisProxy(uuid)) {
            // For a local player the live server is read; it is null while the player is still
            // connecting.
            final Server server = ProxyServer.getInstance().getPlayer(uuid).getServer();
            return server == null ? null : server.getInfo();
        }else {
            return wrappedPlayers.get(uuid).getServerInfo();
        }
    }

    public ServerInfo getServerInfoOf(UUID uuid) {
        if (uuid == null) {
            return null;
        }

        if (isOnThisProxy(uuid)) {
            final Server server = ProxyServer.getInstance().getPlayer(uuid).getServer();
            return server == null ? null : server.getInfo();
        }else if (isAnywhere(uuid)) {
            return wrappedPlayers.get(uuid).getServerInfo();
        }
        return null;
    }

    public ServerInfo getServerInfoOf(WrappedProxiedPlayer wrappedProxiedPlayer) {
        final UUID uuid = wrappedProxiedPlayer.getUuid();

        if (uuid == null) {
            return null;
        }

        if (isOnThisProxy(uuid)) {
            final Server server = ProxyServer.getInstance().getPlayer(uuid).getServer();
            return server == null ? null : server.getInfo();
        }else if (isAnywhere(uuid)) {
            return wrappedPlayers.get(uuid).getServerInfo();
        }
        return null;
    }

    /**
     * gets listCache based on its name, creating an empty one if none exists yet.
     *
     * @param id String unique name/identifier of list
     *
     * @return List
     * */
    public List<String> getOrCreateListCache(String id) {
        List<String> result = listCache.get(id);
        if (result != null) {
            return result;
        }

        final List<String> newInstance = new ArrayList<>();
        // The new empty list is stored before returning, so later calls with the same id get this
        // same instance and changes to it are kept.
        listCache.put(id, newInstance);

        return newInstance;
    }

    /**
     * gets setCache based on its name, creating an empty one if none exists yet.
     *
     * @param id String unique name/identifier of set
     *
     * @return Set
     * */
    public Set<String> getOrCreateSetCache(String id) {
        Set<String> result = setCache.get(id);
        if (result != null) {
            return result;
        }

        final Set<String> newInstance = new HashSet<>();
        setCache.put(id, newInstance);

        return newInstance;
    }

    /**
     * gets mapCache based on its name, creating an empty one if none exists yet.
     *
     * @param id String unique name/identifier of map
     *
     * @return Map
     * */
    public Map<String, String> getOrCreateMapCache(String id) {
        Map<String, String> result = mapCache.get(id);
        if (result != null) {
            return result;
        }

        final Map<String, String> newInstance = new HashMap<>();
        mapCache.put(id, newInstance);

        return newInstance;
    }

    /**
     * sends list with specified id to other proxies in network
     *
     * @param id String id of list
     * */
    public void updateListCache(String id) {
        final List<String> value = listCache.get(id);
        if (value == null) {
            return;
        }

        // The first field picks the collection kind: 1 for list, 2 for set, 3 for map. A missing
        // id sends nothing, so the cache must exist locally before it can be shared.
        DataShare.sendData(ShareAction.UPDATE_CACHE, 1+"", id, DataWatcher.WrappedCache.toRaw(value));
    }

    /**
     * sends set with specified id to other proxies in network
     *
     * @param id String id of set
     * */
    public void updateSetCache(String id) {
        final Set<String> value = this.setCache.get(id);
        if (value == null) {
            return;
        }

        DataShare.sendData(ShareAction.UPDATE_CACHE, 2+"", id, DataWatcher.WrappedCache.toRaw(value));
    }

    /**
     * sends map with specified id to other proxies in network
     *
     * @param id String id of map
     * */
    public void updateMapCache(String id) {
        final Map<String, String> value = mapCache.get(id);
        if (value == null) {
            return;
        }

        DataShare.sendData(ShareAction.UPDATE_CACHE, 3+"", id, DataWatcher.WrappedCache.toRaw(value));
    }

    public void updateCache(String id, List<String> list) {
        // The given list replaces any existing entry as is, without copying; references from
        // earlier getOrCreateListCache calls keep pointing at the old list.
        listCache.put(id, list);
    }

    public void updateCache(String id, Set<String> set) {
        setCache.put(id, set);
    }

    public void updateCache(String id, Map<String, String> map) {
        mapCache.put(id, map);
    }
}
