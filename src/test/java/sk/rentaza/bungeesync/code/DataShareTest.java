/*
 * One broadcast is written to every Sharing address except the proxy's own Location. The listening
 * socket gets it, the unreachable port yields a failure line, and the local player sees it exactly
 * once.
 */
package sk.rentaza.bungeesync.code;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static sk.rentaza.bungeesync.code.Network.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

class DataShareTest {

    @Test
    void sendingReachesTheOtherProxiesButNotLocationAndReportsAnUnreachableOne() throws Exception {
        PROXY.login("Listener", 10, Set.of());
        api().broadcast("only once");

        assertArrayEquals(new String[]{"BROADCAST", "false", "only once"}, awaitSent("BROADCAST", "only once"));
        awaitOutput("Failed to send data to 127.0.0.1:" + UNREACHABLE + "!");
        // The sleep and settle() give any looped-back copy time to be handled before counting.
        Thread.sleep(300);
        settle();
        // sent to Location, this proxy would take its own broadcast and show it again
        assertEquals(1, count(output(), "[Listener] only once"));
        PROXY.quit("Listener");
    }
}
