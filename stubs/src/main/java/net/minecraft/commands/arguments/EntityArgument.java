// Stand-in for Minecraft's EntityArgument, written for this mod (see README): a player by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument {
    public static ArgumentType<String> player() {
        // Takes the text as a plain name, while the game's argument also parses selectors such as
        // @p.
        return name -> name;
    }

    /** The online player of that name, else an error. */
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getServer().getPlayer(context.getArgument(name, String.class));
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
