/*
 * Stand-in proxy: a plain replacement for the network proxy that loads this plug-in, which Maven
 * Central does not serve (only its API). It does the host's part and no more: players, servers,
 * the console, events and commands through the API's own PluginManager, and it starts the plug-in
 * in the steps the proxy's loader takes. It is compiled with the tests, never into the plug-in jar.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.objenesis.ObjenesisStd;
import org.yaml.snakeyaml.Yaml;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.chat.ComponentSerializer;

public class StandInProxy extends ProxyServer {
    private final Logger logger = Logger.getLogger("StandInProxy");
    private final File pluginsFolder;
    private final PrintStream out;
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<UUID, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final CommandSender console = stand(CommandSender.class, (self, method, args) -> switch (method.getName()) {
        case "getName" -> "CONSOLE";
        case "hasPermission" -> true;
        case "sendMessage" -> print(null, args[0]);
        default -> null;
    });

    public StandInProxy(File pluginsFolder, PrintStream out, String... serverNames) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        for (String name : serverNames) {
            servers.put(name, stand(ServerInfo.class, (self, method, args) -> method.getName().equals("getName") ? name : null));
        }
        ProxyServer.setInstance(this);
    }

    /** Reads plugin.yml from the class path, creates its main class and runs init, onLoad and onEnable. */
    public Plugin start() throws Exception {
        System.setProperty("bstats.relocatecheck", "false");
        File bStats = new File(pluginsFolder, "bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }

        PluginDescription description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().loadAs(in, PluginDescription.class);
        }
        // Plugin() refuses any class loader but the proxy's, so the object is made without it.
        Plugin plugin = (Plugin) new ObjenesisStd().newInstance(Class.forName(description.getMain()));
        Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
        init.setAccessible(true);
        init.invoke(plugin, this, description);
        plugin.onLoad();
        plugin.onEnable();
        return plugin;
    }

    public ProxiedPlayer login(String name, int ping, Collection<String> permissions) {
        // Fires only PostLoginEvent, with a callback that does nothing; BungeeCord fires
        // PreLoginEvent and LoginEvent before it.
        ProxiedPlayer player = stand(ProxiedPlayer.class, new StandInPlayer(name, ping, permissions));
        players.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PostLoginEvent(player, null, (result, error) -> { }));
        return player;
    }

    public void quit(String name) {
        ProxiedPlayer player = getPlayer(name);
        pluginManager.callEvent(new PlayerDisconnectEvent(player));
        players.remove(player.getUniqueId());
    }

    private class StandInPlayer implements InvocationHandler {
        private final String name;
        private final UUID uuid;
        private final int ping;
        private final Collection<String> permissions;
        private ServerInfo server;

        StandInPlayer(String name, int ping, Collection<String> permissions) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            this.ping = ping;
            this.permissions = permissions;
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            return switch (method.getName()) {
                case "getName", "toString" -> name;
                case "getUniqueId" -> uuid;
                // The ping stays at the login value, while in BungeeCord it follows the live
                // connection.
                case "getPing" -> ping;
                case "getPermissions" -> permissions;
                case "hasPermission" -> permissions.contains(args[0]);
                case "sendMessage" -> print(name, args[0]);
                // Both connect events fire on the calling thread and the server is set at once;
                // BungeeCord connects asynchronously and fires ServerConnectedEvent only once the
                // backend answers.
                case "connect" -> connect((ProxiedPlayer) self, (ServerInfo) args[0]);
                case "getServer" -> server == null ? null
                        : stand(Server.class, (proxy, m, a) -> m.getName().equals("getInfo") ? server : null);
                default -> null;
            };
        }

        private Object connect(ProxiedPlayer self, ServerInfo target) {
            ServerConnectEvent event = pluginManager.callEvent(new ServerConnectEvent(self, target));
            if (!event.isCancelled()) {
                server = event.getTarget();
                pluginManager.callEvent(new ServerConnectedEvent(self, self.getServer()));
            }
            return null;
        }
    }

    /** Prints a message as the player (or, for null, the console) receives it. */
    private Object print(String receiver, Object message) {
        if (receiver == null) {
            out.println(message instanceof BaseComponent[] components ? BaseComponent.toPlainText(components)
                    : message instanceof BaseComponent component ? component.toPlainText()
                    : ChatColor.stripColor((String) message));
        } else {
            out.println("[" + receiver + "] " + (message instanceof BaseComponent[] components ? ComponentSerializer.toString(components)
                    : message instanceof BaseComponent component ? ComponentSerializer.toString(component) : message));
        }
        return null;
    }

    /** An object of the interface whose calls go to the handler; equals, hashCode and toString keep identity. */
    @SuppressWarnings("unchecked")
    private static <T> T stand(Class<T> type, InvocationHandler handler) {
        return (T) java.lang.reflect.Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[]{type},
                (self, method, args) -> switch (method.getName()) {
                    case "equals" -> self == args[0];
                    case "hashCode" -> System.identityHashCode(self);
                    default -> {
                        Object value = handler.invoke(self, method, args);
                        Class<?> returns = method.getReturnType();
                        if (value == null && method.getName().equals("toString")) {
                            value = type.getSimpleName();
                        } else if (value == null && returns.isPrimitive() && returns != void.class) {
                            value = Array.get(Array.newInstance(returns, 1), 0);
                        }
                        yield value;
                    }
                });
    }

    /** Arguments: the plugins folder, then the names of the servers. Reads console lines from standard input. */
    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy(new File(args[0]), System.out, Arrays.copyOfRange(args, 1, args.length));
        Plugin plugin = proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "login" -> proxy.login(words[1], Integer.parseInt(words[2]),
                            new HashSet<>(Arrays.asList(words).subList(3, words.length)));
                    case "quit" -> proxy.quit(words[1]);
                    case "connect" -> proxy.getPlayer(words[1]).connect(proxy.getServerInfo(words[2]));
                    case "end" -> {
                        plugin.onDisable();
                        System.exit(0);
                    }
                    default -> {
                        if (!proxy.getPluginManager().dispatchCommand(proxy.getConsole(), line.trim())) {
                            System.out.println("Unknown command: " + line.trim());
                        }
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("Failed: " + e);
            }
        }
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return uuid == null ? null : players.get(uuid);
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public void broadcast(String message) {
        players.values().forEach(player -> player.sendMessage(message));
    }

    @Override
    public void broadcast(BaseComponent... message) {
        players.values().forEach(player -> player.sendMessage(message));
    }

    @Override
    public void broadcast(BaseComponent message) {
        players.values().forEach(player -> player.sendMessage(message));
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public ProxyConfig getConfig() {
        // Every ProxyConfig method gives null, false or zero here, unlike BungeeCord, which reads
        // them from its configuration.
        return stand(ProxyConfig.class, (self, method, args) -> null);
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Gives the key followed by the arguments, where BungeeCord formats the translated
        // message.
        return name + (args.length == 0 ? "" : " " + Arrays.toString(args));
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override public String getName() { return "StandInProxy"; }
    @Override public String getVersion() { return "stand-in"; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    /**
     * Does nothing here; BungeeCord shuts the proxy down and disables its plug-ins.
     */
    @Override public void stop() { }
    @Override public void stop(String reason) { }
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return Collections.emptyList(); }
    @Override public String getGameVersion() { return null; }
    @Override public int getProtocolVersion() { return 0; }
    /**
     * Gives null instead of the new ServerInfo that BungeeCord builds.
     */
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    /**
     * Gives null, whereas BungeeCord returns its task scheduler, so a plug-in using getScheduler()
     * fails here.
     */
    @Override public TaskScheduler getScheduler() { return null; }
    /**
     * Always empty, unlike BungeeCord, which returns the players whose names match the partial
     * name.
     */
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { return Collections.emptyList(); }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
