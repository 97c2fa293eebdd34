/*
 * Every 20 seconds, starting at once, collects each local player's UUID and ping as uuid=ping
 * strings and queues them as one UPDATE_PINGS message through DataShare. When no players are
 * online, nothing is sent.
 */
package sk.rentaza.bungeesync.code.internal;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import sk.rentaza.bungeesync.code.internal.enums.ShareAction;

public class Updaters {
    private final Timer pingTimer = new Timer();

    public Updaters() {

        TimerTask pingTask = new TimerTask() {
            @Override
            public void run() {
                Collection<ProxiedPlayer> players = ProxyServer.getInstance().getPlayers();
                int size = players.size();

                if (size == 0) {
                    return;
                }

                // Sized from the same collection it iterates; for example, two players give
                // [uuid1=40, uuid2=55].
                String[] data = new String[size];
                int counter = 0;
                for (ProxiedPlayer p : players) {
                    data[counter] = p.getUniqueId() + "=" + p.getPing();
                    counter++;
                }

                DataShare.sendData(ShareAction.UPDATE_PINGS, data);
            }
        };
        // The period is in milliseconds: 1000 * 20 = 20000, a 20-second interval.
        pingTimer.schedule(pingTask, 0, 1000 * 20);
    }

    /**
     * Cancelling ends the timer's thread and drops future runs; a run already in progress still
     * finishes.
     */
    public void close() {
        pingTimer.cancel();
    }
}
