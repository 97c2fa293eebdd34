/*
 * Holds one player's synced state. The UUID and name are fixed at creation, while ping, permission
 * strings and the current ServerInfo can change through setters. The constructor does not set
 * serverInfo, so it stays null until setServerInfo is called.
 */
package sk.rentaza.bungeesync.code.internal;

import java.util.Collection;
import java.util.UUID;

import net.md_5.bungee.api.config.ServerInfo;

@SuppressWarnings("all")
public class WrappedProxiedPlayer {
    private final UUID uuid;
    private final String name;
    private int ping;
    /**
     * Holds the collection reference it is given; SyncedPlayer checks permissions with contains on
     * it when LuckPerms is absent.
     */
    private Collection<String> permissions;
    private ServerInfo serverInfo;

    public WrappedProxiedPlayer(UUID uuid, String name, int ping, Collection<String> permissions) {
        this.uuid = uuid;
        this.name = name;
        this.ping = ping;
        this.permissions = permissions;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public int getPing() {
        return ping;
    }

    public Collection<String> getPermissions() {
        return permissions;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setPermissions(Collection<String> permissions) {
        this.permissions = permissions;
    }
}
