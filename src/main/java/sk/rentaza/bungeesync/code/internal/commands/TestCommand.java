/*
 * Defines the bsynctest proxy command, which builds a colored message with click and hover actions
 * and sends it through BungeeSync's wrapped proxied server, addressed to ExampleUser.
 */
package sk.rentaza.bungeesync.code.internal.commands;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

import sk.rentaza.bungeesync.code.internal.BungeeSync;

public class TestCommand extends Command
{

    public TestCommand()
    {
        super("bsynctest");
    }

    @Override
    public void execute(CommandSender sender, String[] args)
    {
        BaseComponent[] component = TextComponent.fromLegacyText("§cTest §aTest §cTest");
        // fromLegacyText returns one component per color run, three here, so click and hover
        // events are set on each part rather than on a single parent.
        for(BaseComponent part : component)
        {
            // SUGGEST_COMMAND fills the chat input with /test without running it.
            part.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/test"));
            part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    TextComponent.fromLegacyText("§bTest Hover")));
        }

        BungeeSync.getWrappedProxiedServer().sendMessage(component, "ExampleUser", true);
    }
}
