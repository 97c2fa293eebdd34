/*
 * Plugin entry point. onLoad prepares the config. onEnable reads the port, this proxy's Location
 * and the Sharing list, builds the WrappedProxiedServer, registers commands and listeners, opens
 * DataShare on the port, starts the Updaters ping task and announces TURN_PROXY_ON with this
 * proxy's random id. All state sits in static fields that other classes reach through static
 * getters, which return null, zero or false until onEnable has run. onDisable stops the updaters,
 * then the socket layer, then metrics.
 */
package sk.rentaza.bungeesync.code.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bstats.bungeecord.Metrics;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import sk.rentaza.bungeesync.code.internal.commands.DebugCommand;
import sk.rentaza.bungeesync.code.internal.commands.TestCommand;
import sk.rentaza.bungeesync.code.internal.enums.ShareAction;

@SuppressWarnings("all")
public class BungeeSync extends Plugin implements Listener {
    private static File file;
    private static Configuration configuration;
    private static DataShare dataShare;
    /**
     * Generated when the class loads and never persisted, so each run of the proxy announces a
     * different id.
     */
    private static final UUID bungeeId = UUID.randomUUID();
    private static int port;
    /**
     * This proxy's own entry as written in Sharing; DataShare skips any destination equal to it,
     * ignoring case, so the proxy does not send to itself.
     */
    private static String location;
    /**
     * Entries are host:port strings. DataShare uses the host part to accept inbound connections
     * and both parts to send.
     */
    private static final Set<String> sharing = new HashSet<>();
    /**
     * Set only at the end of onEnable; SyncedPlayer reads it at construction to choose between
     * LuckPerms and the stored permissions.
     */
    private static boolean luckperms;
    private static WrappedProxiedServer server;
    private static Metrics metrics;
    private static Updaters updaters;
    private static Plugin instance;

    @Override
    public void onLoad() {
        instance = this;

        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }

        file = new File(getDataFolder(), "config.yml");
        // On first start the bundled config.yml is copied byte for byte; an existing file is never
        // overwritten, so edits persist across restarts.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // Any IO failure aborts loading with a RuntimeException wrapping the cause.
                throw new RuntimeException(e);
            }

            try (FileOutputStream outputStream = new FileOutputStream(file);
                 InputStream in = getResourceAsStream("config.yml")) {
                in.transferTo(outputStream);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        try {
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onEnable() {
        metrics = new Metrics(this, 18587);

        // Without a loaded configuration, enabling stops right after metrics, so none of the sync
        // components below are created.
        if (configuration == null) {
            return;
        }

        port = configuration.getInt("Port");
        location = configuration.getString("Location");

        for (String share : configuration.getStringList("Sharing")) {
            try {
                sharing.add(share);
            } catch (Exception e) {
                ProxyServer.getInstance().getConsole().sendMessage("§c[BungeeSync] Failed to read share... (" + share + ")");
            }
        }

        // The server object must exist before the listeners are registered, since SyncListener and
        // SyncedPlayer reach it through getWrappedProxiedServer.
        server = new WrappedProxiedServer();

        ProxyServer.getInstance().getPluginManager().registerCommand(this, new DebugCommand());
        ProxyServer.getInstance().getPluginManager().registerCommand(this, new TestCommand());
        ProxyServer.getInstance().getPluginManager().registerListener(this, this);
        ProxyServer.getInstance().getPluginManager().registerListener(this, new SyncListener());

        // Binds the listening socket on the configured port and starts its accept thread and send
        // timer; a bind failure throws RuntimeException out of onEnable.
        dataShare = new DataShare(port);
        updaters = new Updaters();

        // Queued rather than sent here; the DataShare timer later delivers it to every Sharing
        // entry other than Location.
        DataShare.sendData(ShareAction.TURN_PROXY_ON, bungeeId + "");

        luckperms = ProxyServer.getInstance().getPluginManager().getPlugin("LuckPerms") != null;
    }

    @Override
    public void onDisable() {
        // The ping timer stops first, so no new UPDATE_PINGS messages are queued while DataShare
        // shuts down.
        updaters.close();
        dataShare.close();

        metrics.shutdown();
    }

    public static Metrics getMetrics() {
        return metrics;
    }

    public static String getLocation() {
        return location;
    }

    public static WrappedProxiedServer getWrappedProxiedServer() {
        return server;
    }

    public static boolean isLuckperms() {
        return luckperms;
    }

    public static UUID getBungeeId() {
        return bungeeId;
    }

    public static int getPort() {
        return port;
    }

    /**
     * Returns the live set, not a copy, so callers see and can change the same entries that
     * DataShare iterates.
     */
    public static Set<String> getSharing() {
        return sharing;
    }
}
