/*
 * Converts players, chat components and string collections to flat strings built from fixed text
 * markers, and parses those strings back. WrappedPlayer writes a braced key=value record and
 * rebuilds a WrappedProxiedPlayer from it. WrappedChat joins components with /c/c/ and adds events
 * after /b/b/. WrappedCache joins items with /a/a/ and writes map entries as key=-=value. Each
 * decoder splits on the same markers its encoder wrote, so values must not contain those markers
 * to round-trip.
 */
package sk.rentaza.bungeesync.code.internal.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import sk.rentaza.bungeesync.code.internal.WrappedProxiedPlayer;

public class DataWatcher {

    public class WrappedPlayer {

        /**
         * Builds a WrappedProxiedPlayer from the player's uuid, name, ping and permissions as they
         * are at the time of the call.
         */
        public static WrappedProxiedPlayer fromInstance(ProxiedPlayer proxiedPlayer) {
            UUID uuid = proxiedPlayer.getUniqueId();
            String name = proxiedPlayer.getName();
            int ping = proxiedPlayer.getPing();
            Collection<String> permissions = proxiedPlayer.getPermissions();

            return new WrappedProxiedPlayer(uuid, name, ping, permissions);
        }

        /**
         * Writes the record that fromRaw reads, e.g.
         * {uuid=<uuid>|name=Steve|ping=42|permissions=[a, b]}; the permissions use the
         * collection's bracketed toString form, and fromRaw strips those brackets and spaces.
         */
        public static String playerToRaw(ProxiedPlayer proxiedPlayer) {
            UUID uuid = proxiedPlayer.getUniqueId();
            String name = proxiedPlayer.getName();
            int ping = proxiedPlayer.getPing();
            Collection<String> permissions = proxiedPlayer.getPermissions();

            return "{uuid=" + uuid + "|name=" + name + "|ping=" + ping + "|permissions=" + permissions
                    .toString() + "}";
        }

        /**
         * Same layout as the ProxiedPlayer overload, so records from either source decode the same
         * way.
         */
        public static String playerToRaw(WrappedProxiedPlayer wrappedProxiedPlayer) {
            UUID uuid = wrappedProxiedPlayer.getUuid();
            String name = wrappedProxiedPlayer.getName();
            int ping = wrappedProxiedPlayer.getPing();
            Collection<String> permissions = wrappedProxiedPlayer.getPermissions();

            return "{uuid=" + uuid + "|name=" + name + "|ping=" + ping + "|permissions=" + permissions
                    .toString() + "}";
        }

        public static WrappedProxiedPlayer fromRaw(String raw) {
            UUID uuid = null;
            String name = null;
            int ping = 0;
            Collection<String> permissions = new ArrayList<>();

            // replace removes every brace, not just the outer pair, so names and permissions must
            // not contain braces.
            raw = raw.replace("{", "");
            raw = raw.replace("}", "");

            // Fields are key=value, and only the text between the first and second = is kept.
            // Fields without a value are skipped, which leaves uuid null, name null or ping 0.
            for (String string : raw.split("\\|")) {
                String key = string.split("=")[0];
                if (string.split("=").length > 1) {
                    String data = string.split("=")[1];
                    if (key.equalsIgnoreCase("uuid")) {
                        uuid = UUID.fromString(data);
                    } else if (key.equalsIgnoreCase("name")) {
                        name = data;
                    } else if (key.equalsIgnoreCase("ping")) {
                        ping = Integer.parseInt(data);
                    } else if (key.equalsIgnoreCase("permissions") && !data.equals("[]")) {
                        permissions.addAll(Arrays.asList(data.replace("[", "").replace("]", "").replace(" ", "").split(",")));
                    }
                }
            }

            return new WrappedProxiedPlayer(uuid, name, ping, permissions);
        }
    }

    public class WrappedChat {

        /**
         * Joins each componentToRaw result with /c/c/; the $-anchored regex removes only the final
         * separator, so an empty array gives an empty string.
         */
        public static String toRaw(BaseComponent[] baseComponents) {
            String raw = "";

            for (BaseComponent component : baseComponents) {
                raw += componentToRaw(component) + "/c/c/";
            }

            return raw.replaceAll("/c/c/$", "");
        }

        public static BaseComponent[] fromRaw(String raw) {

            String[] split = raw.split("/c/c/");
            int components = split.length;

            BaseComponent[] build = new BaseComponent[components];

            int counter = 0;
            for (String rawComponent : split) {

                build[counter] = componentFromRaw(rawComponent);

                counter++;
            }

            return build;
        }

        /**
         * Writes the legacy text, then an optional hover segment and then an optional click
         * segment. Each segment is /b/b/, the event type, =-=, the action name, /t/t/ and the
         * value; hover values are flattened to legacy text.
         */
        private static String componentToRaw(BaseComponent baseComponent) {

            String raw = TextComponent.toLegacyText(baseComponent);

            if (baseComponent.getHoverEvent() != null) {
                HoverEvent hoverEvent = baseComponent.getHoverEvent();
                HoverEvent.Action action = hoverEvent.getAction();

                raw += "/b/b/HoverEvent=-=" + action.name() + "/t/t/" + TextComponent.toLegacyText(hoverEvent.getValue());
            }

            if (baseComponent.getClickEvent() != null) {
                ClickEvent clickEvent = baseComponent.getClickEvent();
                ClickEvent.Action action = clickEvent.getAction();

                raw += "/b/b/ClickEvent=-=" + action.name() + "/t/t/" + clickEvent.getValue();
            }

            return raw;
        }

        /**
         * Example: §aHi/b/b/ClickEvent=-=RUN_COMMAND/t/t//spawn splits into the text §aHi and one
         * event. Removing the prefix and splitting on /t/t/ gives the action RUN_COMMAND and the
         * value /spawn.
         */
        private static BaseComponent componentFromRaw(String raw) {

            String[] args = raw.split("/b/b/");

            if (args.length < 1) return null;

            BaseComponent component = TextComponent.fromLegacyText(args[0])[0];

            // Slots 1 and 2 are each checked for both event types, so decoding works whichever
            // order the events were written in.
            if (args.length > 1) {
                String rawEvent = args[1];

                if (rawEvent.startsWith("ClickEvent=-=")) {
                    rawEvent = rawEvent.replace("ClickEvent=-=", "");
                    ClickEvent.Action action = ClickEvent.Action.valueOf(rawEvent.split("/t/t/")[0]);
                    String text = rawEvent.split("/t/t/")[1];

                    component.setClickEvent(new ClickEvent(action, text));
                }
                if (rawEvent.startsWith("HoverEvent=-=")) {
                    rawEvent = rawEvent.replace("HoverEvent=-=", "");
                    HoverEvent.Action action = HoverEvent.Action.valueOf(rawEvent.split("/t/t/")[0]);
                    BaseComponent[] text = TextComponent.fromLegacyText(rawEvent.split("/t/t/")[1]);

                    component.setHoverEvent(new HoverEvent(action, text));
                }
            }
            if (args.length > 2) {
                String rawEvent = args[2];
                if (rawEvent.startsWith("ClickEvent=-=")) {
                    rawEvent = rawEvent.replace("ClickEvent=-=", "");
                    ClickEvent.Action action = ClickEvent.Action.valueOf(rawEvent.split("/t/t/")[0]);
                    String text = rawEvent.split("/t/t/")[1];

                    component.setClickEvent(new ClickEvent(action, text));
                }
                if (rawEvent.startsWith("HoverEvent=-=")) {
                    rawEvent = rawEvent.replace("HoverEvent=-=", "");
                    HoverEvent.Action action = HoverEvent.Action.valueOf(rawEvent.split("/t/t/")[0]);
                    BaseComponent[] text = TextComponent.fromLegacyText(rawEvent.split("/t/t/")[1]);

                    component.setHoverEvent(new HoverEvent(action, text));
                }
            }

            return component;
        }
    }

    public class WrappedCache {

        /**
         * Joins items with /a/a/ and drops the trailing separator. The List and Set overloads
         * differ only in parameter type; set order comes from its iterator.
         */
        public static String toRaw(List<String> cache) {
            String raw = "";
            for (String item : cache) {
                raw += item + "/a/a/";
            }
            return raw.replaceAll("/a/a/$", "");
        }

        public static String toRaw(Set<String> cache) {
            String raw = "";
            for (String item : cache) {
                raw += item + "/a/a/";
            }
            return raw.replaceAll("/a/a/$", "");
        }

        /**
         * Each entry becomes key=-=value, e.g. {a=1, b=2} gives a=-=1/a/a/b=-=2 in the map's
         * iteration order.
         */
        public static String toRaw(Map<String, String> cache) {
            String raw = "";

            for (Map.Entry<String, String> entry : cache.entrySet()) {
                raw += entry.getKey() + "=-=" + entry.getValue() + "/a/a/";
            }

            return raw.replaceAll("/a/a/$", "");
        }


        public static List<String> listFromRaw(String raw) {

            // Empty input gives an empty list, not a list holding one empty string.
            if (raw.isEmpty()) return new ArrayList<>();

            List<String> value = new ArrayList<>();

            // The -1 limit keeps trailing empty items, so [a, empty] encoded as a/a/a/ decodes
            // back to a and an empty string.
            Collections.addAll(value, raw.split("/a/a/", -1));

            return value;
        }

        public static Set<String> setFromRaw(String raw) {

            if (raw.isEmpty()) return new HashSet<>();

            Set<String> value = new HashSet<>();

            Collections.addAll(value, raw.split("/a/a/", -1));

            return value;
        }

        public static Map<String, String> mapFromRaw(String raw) {
            if (raw.isEmpty()) return new HashMap<>();

            Map<String, String> value = new HashMap<>();

            for (String pair : raw.split("/a/a/")) {
                String key = pair.split("=-=")[0];
                // The -1 limit keeps an empty value, so k=-= maps k to an empty string; if a key
                // repeats, the last value wins.
                String mapValue = pair.split("=-=", -1)[1];

                value.put(key, mapValue);
            }

            return value;
        }
    }
}
