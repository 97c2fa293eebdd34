/*
 * Covers start and stop in a fixed method order. It checks the TURN_PROXY_ON announcement made
 * when Network booted the plug-in and the rewrite of a deleted config.yml from the bundled
 * resource. After onDisable it checks both a closed listening port and that no further messages go
 * out.
 */
package sk.rentaza.bungeesync.code;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sk.rentaza.bungeesync.code.Network.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sk.rentaza.bungeesync.code.internal.BungeeSync;
import sk.rentaza.bungeesync.code.internal.DataShare;
import sk.rentaza.bungeesync.code.internal.enums.ShareAction;

/** Start and stop; runs after every other test class, since stopping ends the plug-in for the JVM. */
@Order(Integer.MAX_VALUE)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LifecycleTest {

    @Test
    @Order(1)
    void startAnnouncesTheProxyAndWritesAMissingDefaultConfig() throws IOException {
        awaitSent("TURN_PROXY_ON", BungeeSync.getBungeeId().toString());

        File config = new File(PLUGINS, "BungeeSync/config.yml");
        // delete must succeed, which proves the file existed before onLoad writes it again byte
        // for byte.
        assertTrue(config.delete());
        PLUGIN.onLoad();
        try (InputStream resource = BungeeSync.class.getClassLoader().getResourceAsStream("config.yml")) {
            assertArrayEquals(resource.readAllBytes(), Files.readAllBytes(config.toPath()));
        }
    }

    @Test
    @Order(2)
    void stopClosesTheSocketAndTheSending() throws Exception {
        PLUGIN.onDisable();

        // the socket's descriptor is released once its accepting thread has woken up
        await(() -> {
            // A refused connection is the signal: while the port still accepts, the lambda returns
            // false and await keeps polling.
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
                return false;
            } catch (IOException refused) {
                return true;
            }
        });
        DataShare.sendData(ShareAction.BROADCAST, "false", "queued after stop");
        // The message is queued after stop; the sleep leaves any remaining sending time to deliver
        // it before asserting it never arrived.
        Thread.sleep(600);
        assertNull(sent("BROADCAST", "queued after stop"));
    }
}
