/*
 * Moves actions between proxies over plain TCP. sendData turns an action and its arguments into a
 * string array and appends it to a shared queue. A timer then takes one entry every 250 ms and
 * writes it with writeUTF to each Sharing destination except this proxy's Location, opening a new
 * socket per destination. On the receiving side, a background thread accepts connections, keeps
 * only those whose remote address matches a Sharing host, reads one string, splits it on //arg//
 * and hands the arguments to ProxyReader or PlayerReader by action. Both directions echo the
 * action and its numbered arguments to every sender in DebugCommand.debug.
 */
package sk.rentaza.bungeesync.code.internal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

import sk.rentaza.bungeesync.code.internal.commands.DebugCommand;
import sk.rentaza.bungeesync.code.internal.enums.ShareAction;
import sk.rentaza.bungeesync.code.internal.readers.PlayerReader;
import sk.rentaza.bungeesync.code.internal.readers.ProxyReader;

@SuppressWarnings("all")
public class DataShare {
    /**
     * Synchronized because sendData runs on callers' threads, such as the Updaters timer, while
     * this class's timer drains the list. Each entry is the action name followed by its arguments.
     */
    private static final List<String[]> queue = Collections.synchronizedList(new ArrayList<>());
    private final Timer timer = new Timer();
    private final Thread thread;
    /**
     * Bound in the constructor; close shuts it down, which makes a blocked accept throw.
     */
    private static ServerSocket serverSocket;

    public DataShare(int port) {
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Sends one queued message per 250 ms tick, first in, first out. For example, 8 entries
        // queued at once finish after about 2 seconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (queue.isEmpty()) {
                    return;
                }

                String[] data = queue.get(0);
                // remove(Object) deletes the first element equal to this array; arrays compare by
                // reference, so that is the entry just read.
                queue.remove(data);
                sendSocket(data);
            }
        }, 0, 250);


        // Handles one connection per loop pass, each carrying exactly one message; the finally
        // block closes it.
        thread = new Thread(() -> {
            while (true) {
                Socket socket = null;

                try {
                    // Once the server socket is closed, the thread waits ten seconds and then
                    // ends.
                    if (serverSocket.isClosed()) {
                        Thread.sleep(10000);
                        return;
                    }

                    socket = serverSocket.accept();
                    if (socket == null) {
                        Thread.sleep(250);
                        return;
                    }

                    if (socket.isClosed()) {
                        Thread.sleep(250);
                        return;
                    }

                    // Connections from hosts not listed in Sharing are dropped without reading;
                    // the finally block still closes them.
                    if (!isSharing(socket.getInetAddress())) {
                        continue;
                    }

                    InputStream inputStream = socket.getInputStream();
                    DataInputStream dataInputStream = new DataInputStream(inputStream);
                    // readUTF expects the two-byte length prefix that writeUTF adds in sendSocket.
                    String rawMessage = dataInputStream.readUTF();
                    String[] message = rawMessage.split("//arg//");

                    // The first field names the action; an unknown name throws
                    // IllegalArgumentException, which the catch below reports.
                    ShareAction action = ShareAction.valueOf(message[0]);
                    String dataMessage = "";
                    List<String> args = new ArrayList<>();

                    // Skips index 0, the action, and collects the rest as args, while dataMessage
                    // numbers them from 1 for the debug echo. For example, BROADCAST//arg//Hi
                    // gives args [Hi] and dataMessage 1==Hi.
                    int counter = -1;
                    for (String arg : message) {
                        counter++;

                        if (counter == 0) {
                            continue;
                        }

                        args.add(arg);
                        dataMessage = dataMessage + counter + "==" + arg + " ";
                    }
                    // Drops the single trailing space left by the loop.
                    dataMessage = dataMessage.replaceAll(" $", "");

                    // Each action matches at most one of these checks; an action without a check
                    // is only echoed to debug receivers.
                    if (action == ShareAction.TURN_PROXY_ON) {
                        ProxyReader.readProxyOn(args);
                    }

                    if (action == ShareAction.ADD_PLAYER) {
                        ProxyReader.readAddPlayer(args);
                    }

                    if (action == ShareAction.REMOVE_PLAYER) {
                        ProxyReader.readRemovePlayer(args);
                    }

                    if (action == ShareAction.UPDATE_PINGS) {
                        ProxyReader.readUpdatePings(args);
                    }

                    if (action == ShareAction.UPDATE_PLAYERS) {
                        ProxyReader.readUpdatePlayers(args);
                    }

                    if (action == ShareAction.DISPATCH_COMMAND) {
                        ProxyReader.readDispatchCommand(args);
                    }

                    if (action == ShareAction.BROADCAST) {
                        ProxyReader.readBroadcast(args);
                    }

                    if (action == ShareAction.SEND_MESSAGE) {
                        ProxyReader.readSendMessage(args);
                    }

                    if (action == ShareAction.UPDATE_CACHE) {
                        ProxyReader.readUpdateCache(args);
                    }

                    if (action == ShareAction.UPDATE_PING) {
                        PlayerReader.readUpdatePing(args);
                    }

                    if (action == ShareAction.UPDATE_SERVER) {
                        PlayerReader.readUpdateServer(args);
                    }

                    if (action == ShareAction.SEND_TO_SERVER) {
                        PlayerReader.readSendToServer(args);
                    }


                    // § is replaced by & so that color codes inside the data show literally
                    // instead of restyling the debug line.
                    for (CommandSender receiver : DebugCommand.debug) {
                        receiver.sendMessage(TextComponent.fromLegacyText("§b§l✦ BSync §8> §fComing §b" + action.name() + "§f! §7(Data: " + dataMessage.replace("§", "&") + ")"));
                    }
                } catch (IOException | InterruptedException | IllegalArgumentException e) {
                    // Malformed input, an unknown action or an IO failure is only logged, and the
                    // loop moves on to the next connection.
                    ProxyServer.getInstance().getConsole().sendMessage("§c[BungeeSync] External error. (Received invalid Data, ignore this message, it is not plugin's fault)!");
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Stops the send timer, interrupts the accept thread and closes the socket; entries still in
     * the queue are not sent.
     */
    public void close() {
        if (timer != null) {
            timer.cancel();
        }

        if (thread != null) {
            thread.interrupt();
        }

        if (serverSocket != null && !serverSocket.isClosed()) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Only queues the message, so callers return at once and the timer does the network work. For
     * example, sendData(UPDATE_PINGS, "a=5", "b=9") queues [UPDATE_PINGS, a=5, b=9] and echoes
     * 1==a=5 2==b=9.
     */
    public static void sendData(ShareAction shareAction, String... data) {
        String[] finalData = new String[data.length + 1];
        finalData[0] = shareAction.name();
        String dataMessage = "";
        int counter = 1;
        for (String value : data) {
            finalData[counter] = value;
            dataMessage = dataMessage + counter + "==" + value + " ";
            counter++;
        }
        dataMessage = dataMessage.replaceAll(" $", "");

        queue.add(finalData);

        for (CommandSender receiver : DebugCommand.debug) {
            receiver.sendMessage(TextComponent.fromLegacyText("§b§l✦ BSync §8> §fGoing §b" + shareAction.name() + "§f! §7(Data: " + dataMessage.replace("§", "&") + ")"));
        }
    }

    /**
     * Matches only the host part of each host:port entry, resolving it again for every connection;
     * hosts that fail to resolve are skipped.
     */
    private static boolean isSharing(InetAddress address) {
        for (String destination : BungeeSync.getSharing()) {
            try {
                if (InetAddress.getByName(destination.split(":")[0]).equals(address)) {
                    return true;
                }
            } catch (UnknownHostException ignore) {
            }
        }
        return false;
    }

    /**
     * Joins the fields with //arg// and drops the trailing separator, so [BROADCAST, Hi] becomes
     * BROADCAST//arg//Hi. An argument that itself contains //arg// splits into extra fields on the
     * receiving side.
     */
    private static void sendSocket(String... data) {
        String message = "";

        for (String value : data) {
            message = message + value + "//arg//";
        }
        message = message.replaceAll("//arg//$", "");

        for (String destination : BungeeSync.getSharing()) {
            String ip = destination.split(":")[0];
            // Entries are expected as host:port, with the part after the first colon parsed as a
            // decimal int.
            int port = Integer.parseInt(destination.split(":")[1]);

            // Compares the whole host:port entry with Location, so Location must match the Sharing
            // entry exactly, apart from case, for this proxy to skip itself.
            if (BungeeSync.getLocation().equalsIgnoreCase(destination)) {
                continue;
            }

            // Opens a fresh connection per destination and message; an unreachable proxy only logs
            // a console line and does not stop delivery to the rest.
            try (Socket socket = new Socket(ip, port);
                 OutputStream outputStream = socket.getOutputStream();
                 DataOutputStream dataOutputStream = new DataOutputStream(outputStream)) {
                dataOutputStream.writeUTF(message);
                dataOutputStream.flush();
            } catch (Exception ignore) {
                ProxyServer.getInstance().getConsole().sendMessage("§c[BungeeSync] Failed to send data to " + destination + "!");
            }
        }
    }
}
