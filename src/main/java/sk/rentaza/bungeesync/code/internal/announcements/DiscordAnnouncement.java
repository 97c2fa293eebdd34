/*
 * Schedules a repeating proxy-wide chat broadcast. It turns a legacy-formatted message into
 * components that open a link when clicked, and sends them to online players who hold a
 * permission. One static timer runs every scheduled task, and close cancels them all.
 */
package sk.rentaza.bungeesync.code.internal.announcements;

import java.util.Timer;
import java.util.TimerTask;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public class DiscordAnnouncement {
    /**
     * Every runWithMessage call adds its task to this one timer, and close cancels them together.
     */
    private static Timer timer = new Timer();

    public static void runWithMessage(Plugin plugin, String link,String message, String permission) {
        // Broadcast immediately, then once every hour
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The components are rebuilt on each run, so every broadcast gets fresh hover and
                // click events.
                BaseComponent[] component = TextComponent.fromLegacyText(message);
                for (final BaseComponent baseComponent : component) {
                    baseComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText("§7Click to open!")));
                    baseComponent.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, link));
                }
                for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                    // Players without the permission get nothing.
                    if (p.hasPermission(permission)) {
                        p.sendMessage(component);
                    }
                }
            }
        }, 0L, 3600000L);
    }

    public static void close() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
