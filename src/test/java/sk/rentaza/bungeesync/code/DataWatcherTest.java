/*
 * Round-trips each wire encoding of DataWatcher's nested helpers without any network: a player
 * record, chat components with hover and click events, and list, set and map caches. Each test
 * encodes a value, decodes the result and compares it with the input. An encoder change that the
 * decoder cannot read therefore fails here, with no socket involved.
 */
package sk.rentaza.bungeesync.code;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import sk.rentaza.bungeesync.code.internal.WrappedProxiedPlayer;
import sk.rentaza.bungeesync.code.internal.data.DataWatcher;

/** The wire forms: what goes out comes back as it went. */
class DataWatcherTest {

    @Test
    void aPlayerComesBackAsItWent() {
        UUID uuid = UUID.randomUUID();
        String raw = DataWatcher.WrappedPlayer.playerToRaw(new WrappedProxiedPlayer(uuid, "Wired", 42, List.of("a.b", "c.d")));
        // The player form is brace-wrapped key=value pairs split by |, with the permissions in
        // List.toString form, e.g. [a.b, c.d].
        assertEquals("{uuid=" + uuid + "|name=Wired|ping=42|permissions=[a.b, c.d]}", raw);

        WrappedProxiedPlayer back = DataWatcher.WrappedPlayer.fromRaw(raw);
        assertEquals(uuid, back.getUuid());
        assertEquals("Wired", back.getName());
        assertEquals(42, back.getPing());
        assertEquals(List.of("a.b", "c.d"), back.getPermissions());
    }

    @Test
    void chatComesBackWithItsHoverAndClick() {
        BaseComponent[] chat = TextComponent.fromLegacyText("§aFirst §bSecond");
        chat[0].setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText("§eHint")));
        chat[0].setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/go"));
        chat[1].setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://example.org"));

        BaseComponent[] back = DataWatcher.WrappedChat.fromRaw(DataWatcher.WrappedChat.toRaw(chat));
        // Colours and text are compared through their legacy form; the click and hover events are
        // compared separately below.
        assertEquals(TextComponent.toLegacyText(chat), TextComponent.toLegacyText(back));
        assertEquals(chat[0].getClickEvent(), back[0].getClickEvent());
        assertEquals(chat[1].getClickEvent(), back[1].getClickEvent());
        assertEquals(HoverEvent.Action.SHOW_TEXT, back[0].getHoverEvent().getAction());
        // The hover is checked by its action and its legacy text rather than by equals on the
        // whole event.
        assertEquals("§eHint", TextComponent.toLegacyText(back[0].getHoverEvent().getValue()));
    }

    @Test
    void cachesComeBackEmptyOnesIncluded() {
        // A list must keep both its order and its duplicates: x appears twice here.
        List<String> list = List.of("x", "y", "x");
        assertEquals(list, DataWatcher.WrappedCache.listFromRaw(DataWatcher.WrappedCache.toRaw(list)));
        assertEquals(Set.of("x", "y"), DataWatcher.WrappedCache.setFromRaw(DataWatcher.WrappedCache.toRaw(Set.of("x", "y"))));
        Map<String, String> map = Map.of("k", "v", "l", "w");
        assertEquals(map, DataWatcher.WrappedCache.mapFromRaw(DataWatcher.WrappedCache.toRaw(map)));
        // An empty map value and an empty last list element must survive, which String.split
        // without a negative limit would drop as trailing empty strings.
        assertEquals(Map.of("k", ""), DataWatcher.WrappedCache.mapFromRaw(DataWatcher.WrappedCache.toRaw(Map.of("k", ""))));
        assertEquals(List.of("x", ""), DataWatcher.WrappedCache.listFromRaw(DataWatcher.WrappedCache.toRaw(List.of("x", ""))));

        // Empty collections must come back empty, not as one holding a single empty string, which
        // splitting "" would give.
        assertEquals(List.of(), DataWatcher.WrappedCache.listFromRaw(DataWatcher.WrappedCache.toRaw(List.of())));
        assertEquals(Set.of(), DataWatcher.WrappedCache.setFromRaw(DataWatcher.WrappedCache.toRaw(Set.<String>of())));
        assertEquals(Map.of(), DataWatcher.WrappedCache.mapFromRaw(DataWatcher.WrappedCache.toRaw(Map.<String, String>of())));
    }
}
