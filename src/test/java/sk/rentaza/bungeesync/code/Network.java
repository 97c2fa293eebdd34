/*
 * Shared fixture for every test. Its static initializer runs once, on first use: it picks free
 * loopback ports, starts a thread that plays a second proxy by storing one UTF string per accepted
 * connection, writes config.yml and boots the plug-in through PROXY. Tests reach the plug-in by
 * writing //arg//-joined fields to PORT and watch it through OUT and SENT. Delivery is
 * asynchronous, so tests poll with await. Nothing is reset between tests, so each uses fresh names
 * and UUIDs and searches only for its own fragments.
 */
package sk.rentaza.bungeesync.code;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import net.md_5.bungee.api.plugin.Plugin;

import sk.rentaza.bungeesync.code.internal.BungeeSync;
import sk.rentaza.bungeesync.code.internal.WrappedProxiedServer;
import standin.StandInProxy;

/**
 * The plug-in as the stand-in proxy loads it, started once for all tests (its state is static),
 * with a socket held here as the other proxy of the network.
 */
final class Network {
    static final File PLUGINS;
    static final int PORT;
    /**
     * Probed free and then released, so nothing listens there and sending to it fails.
     */
    static final int UNREACHABLE;
    static final StandInProxy PROXY;
    static final Plugin PLUGIN;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * Synchronized because the reader thread appends while test threads iterate it in sent().
     */
    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());

    static {
        try {
            PLUGINS = Files.createTempDirectory("plugins").toFile();
            // freePort closes its socket before returning, so the plug-in can bind PORT itself.
            PORT = freePort();
            UNREACHABLE = freePort();
            ServerSocket other = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread reader = new Thread(() -> {
                while (true) {
                    try (Socket socket = other.accept()) {
                        // Each connection carries one writeUTF message and is closed after it is
                        // read.
                        SENT.add(new DataInputStream(socket.getInputStream()).readUTF());
                    } catch (IOException e) {
                        // A failed accept or read ends the loop, after which nothing more is
                        // recorded.
                        return;
                    }
                }
            });
            // Daemon, so the endless accept loop does not keep the JVM alive after the tests.
            reader.setDaemon(true);
            reader.start();

            File data = new File(PLUGINS, "BungeeSync");
            data.mkdirs();
            // The plug-in's own address is both Location and the first Sharing entry, so tests can
            // see it skip itself; the second entry is the socket above, the third the unreachable
            // port.
            Files.writeString(new File(data, "config.yml").toPath(), "Port: " + PORT + "\nLocation: \"127.0.0.1:" + PORT
                    + "\"\nSharing:\n  - \"127.0.0.1:" + PORT + "\"\n  - \"127.0.0.1:" + other.getLocalPort()
                    + "\"\n  - \"127.0.0.1:" + UNREACHABLE + "\"\n");
            // Autoflush is on, so each printed line is in OUT at once for output() to find.
            PROXY = new StandInProxy(PLUGINS, new PrintStream(OUT, true, StandardCharsets.UTF_8), "lobby", "game");
            PLUGIN = PROXY.start();
        } catch (Exception e) {
            // Wrapping the failure makes class initialization fail, so every test touching Network
            // fails instead of running half set up.
            throw new ExceptionInInitializerError(e);
        }
    }

    private Network() {
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    static WrappedProxiedServer api() {
        return BungeeSync.getWrappedProxiedServer();
    }

    /** Sends to the plug-in what another proxy would. */
    static void send(String... fields) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT);
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            // Uses the same separator that sent() splits on.
            out.writeUTF(String.join("//arg//", fields));
        }
    }

    /**
     * Polls every 20 ms and fails the test on the first false check after millis have passed.
     */
    static void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within " + millis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void await(BooleanSupplier condition) {
        await(condition, 5000);
    }

    /** The fields of the first message with this action, containing the fragment, that the other proxy got. */
    static String[] awaitSent(String action, String fragment) {
        await(() -> sent(action, fragment) != null);
        // Searches again to return the match; SENT is in arrival order, so the earliest match
        // wins.
        return sent(action, fragment);
    }

    static String[] sent(String action, String fragment) {
        synchronized (SENT) {
            for (String message : SENT) {
                String[] fields = message.split("//arg//");
                // The fragment is matched against the whole joined message, so it may span fields,
                // as uuid + //arg// + lobby does.
                if (fields[0].equals(action) && message.contains(fragment)) {
                    return fields;
                }
            }
        }
        return null;
    }

    /** Everything the players and the console of this proxy were shown. */
    static String output() {
        // Decodes the whole buffer on each call, so every check sees all output since startup.
        return OUT.toString(StandardCharsets.UTF_8);
    }

    static void awaitOutput(String fragment) {
        await(() -> output().contains(fragment));
    }

    /** A player raw as another proxy shares it. */
    static String rawPlayer(UUID uuid, String name, int ping) {
        // Uses the same layout as the player encoding checked in DataWatcherTest, with no
        // permissions.
        return "{uuid=" + uuid + "|name=" + name + "|ping=" + ping + "|permissions=[]}";
    }

    /** Returns once the plug-in has taken everything sent to it so far: it reads one message at a time. */
    static void settle() throws IOException {
        // Both the add and the removal are awaited, so every earlier message has been taken and
        // the marker does not linger into the next test.
        UUID marker = UUID.randomUUID();
        send("ADD_PLAYER", rawPlayer(marker, "Marker", 0));
        await(() -> api().isAnywhere(marker));
        send("REMOVE_PLAYER", marker.toString());
        await(() -> !api().isAnywhere(marker));
    }

    static int count(String text, String fragment) {
        // Limit -1 keeps trailing empty pieces, so pieces minus one equals the number of matches,
        // even at the end: "a-b-" split on "-" gives 3 pieces, hence 2.
        return text.split(Pattern.quote(fragment), -1).length - 1;
    }
}
