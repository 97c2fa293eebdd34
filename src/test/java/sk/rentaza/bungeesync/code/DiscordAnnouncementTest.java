/*
 * Runs the announcement once with a link, a legacy-coloured text and a permission. Only the
 * permitted player is expected to get a blue, clickable component whose hover reads Click to
 * open!, and close() is called before checking that the other player got no component.
 */
package sk.rentaza.bungeesync.code;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static sk.rentaza.bungeesync.code.Network.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

import sk.rentaza.bungeesync.code.internal.announcements.DiscordAnnouncement;

class DiscordAnnouncementTest {

    @Test
    void permittedPlayersGetTheLinkAtOnce() {
        PROXY.login("Fan", 5, Set.of("announce.see"));
        PROXY.login("Bystander", 5, Set.of());

        DiscordAnnouncement.runWithMessage(PLUGIN, "https://chat.example", "§9Join us", "announce.see");
        awaitOutput("[Fan] {\"color\":\"blue\",\"clickEvent\":{\"action\":\"open_url\",\"value\":\"https://chat.example\"},"
                + "\"hoverEvent\":{\"action\":\"show_text\",\"value\":[{\"color\":\"gray\",\"text\":\"Click to open!\"}]},"
                + "\"text\":\"Join us\"}");
        DiscordAnnouncement.close();
        assertFalse(output().contains("[Bystander] {"));
        PROXY.quit("Fan");
        PROXY.quit("Bystander");
    }
}
