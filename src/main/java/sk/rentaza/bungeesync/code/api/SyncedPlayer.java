/*
 * Gives plugin code a per-player facade over the shared WrappedProxiedServer. The from factories
 * resolve a WrappedProxiedPlayer, and each query or action forwards to the server object held by
 * BungeeSync. Permission checks go to LuckPerms when BungeeSync reports it present, otherwise to
 * the permission collection stored on the wrapped player. Message sends and server transfers pass
 * true as the trailing flag.
 */
package sk.rentaza.bungeesync.code.api;

import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;

import sk.rentaza.bungeesync.code.internal.BungeeSync;
import sk.rentaza.bungeesync.code.internal.WrappedProxiedPlayer;

@SuppressWarnings("all")
public class SyncedPlayer {
    /**
     * Fixed at construction; every method reads or acts on the player through it.
     */
    private final WrappedProxiedPlayer wrappedProxiedPlayer;
    /**
     * LuckPerms user for this player, or null when LuckPerms is absent, in which case isPermitted
     * falls back to the wrapped player's permissions.
     */
    private User user;

    /**
     * Wraps an already resolved player without any lookup; null is rejected here instead of
     * failing in a later call.
     */
    public static SyncedPlayer from(WrappedProxiedPlayer wrappedProxiedPlayer) {
        if (wrappedProxiedPlayer == null) {
            throw new NullPointerException("WrappedProxiedPlayer cannot be null!");
        }

        return new SyncedPlayer(wrappedProxiedPlayer);
    }

    /**
     * Looks the UUID up on the shared server; an unknown UUID throws NullPointerException instead
     * of returning null.
     */
    public static SyncedPlayer from(UUID uuid) {
        WrappedProxiedPlayer wrappedProxiedPlayer = BungeeSync.getWrappedProxiedServer().getWrappedProxiedPlayer(uuid);
        if (wrappedProxiedPlayer == null) {
            throw new NullPointerException("WrappedProxiedPlayer with this UUID does not exists!");
        }

        return new SyncedPlayer(wrappedProxiedPlayer);
    }

    /**
     * Same as the UUID overload, but keyed by player name.
     */
    public static SyncedPlayer from(String name) {
        WrappedProxiedPlayer wrappedProxiedPlayer = BungeeSync.getWrappedProxiedServer().getWrappedProxiedPlayer(name);
        if (wrappedProxiedPlayer == null) {
            throw new NullPointerException("WrappedProxiedPlayer with this name does not exists!");
        }

        return new SyncedPlayer(wrappedProxiedPlayer);
    }

    /**
     * With LuckPerms present, the cached user is taken first; if it is not cached, loadUser is
     * joined, which blocks the calling thread until LuckPerms has loaded the user.
     */
    protected SyncedPlayer(WrappedProxiedPlayer wrappedProxiedPlayer) {
        if (BungeeSync.isLuckperms()) {
            user = LuckPermsProvider.get().getUserManager().getUser(wrappedProxiedPlayer.getUuid());
            if (user == null) {
                user = LuckPermsProvider.get().getUserManager().loadUser(wrappedProxiedPlayer.getUuid()).join();
            }
        } else {
            user = null;
        }

        this.wrappedProxiedPlayer = wrappedProxiedPlayer;
    }

    public boolean isOnThisProxy() {
        return BungeeSync.getWrappedProxiedServer().isOnThisProxy(wrappedProxiedPlayer);
    }

    public boolean isAnywhere() {
        return BungeeSync.getWrappedProxiedServer().isAnywhere(wrappedProxiedPlayer);
    }

    /**
     * With LuckPerms, asBoolean turns an undefined permission into false. Without it, only an
     * exact string match in the stored collection counts, so wildcard or negated nodes are not
     * interpreted.
     */
    public boolean isPermitted(String permission) {
        if (user != null) {
            return user.getCachedData().getPermissionData().checkPermission(permission).asBoolean();
        } else {
            return wrappedProxiedPlayer.getPermissions().contains(permission);
        }
    }

    public WrappedProxiedPlayer getWrappedProxiedPlayer() {
        return wrappedProxiedPlayer;
    }

    public UUID getUuid() {
        return wrappedProxiedPlayer.getUuid();
    }

    public String getName() {
        return wrappedProxiedPlayer.getName();
    }

    public int getPing() {
        return BungeeSync.getWrappedProxiedServer().getPingOf(wrappedProxiedPlayer);
    }

    public ServerInfo getServerInfo() {
        return BungeeSync.getWrappedProxiedServer().getServerInfoOf(wrappedProxiedPlayer);
    }

    public void sendMessage(String message) {
        BungeeSync.getWrappedProxiedServer().sendMessage(message, wrappedProxiedPlayer, true);
    }

    public void sendMessage(BaseComponent[] message) {
        BungeeSync.getWrappedProxiedServer().sendMessage(message, wrappedProxiedPlayer, true);
    }

    /**
     * serverInfo is passed through unchecked, so a null value reaches sendPlayerTo as is.
     */
    public void sendToServer(ServerInfo serverInfo) {
        BungeeSync.getWrappedProxiedServer().sendPlayerTo(serverInfo, wrappedProxiedPlayer, true);
    }
}
