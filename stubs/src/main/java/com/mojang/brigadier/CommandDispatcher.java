// Stand-in for Brigadier's CommandDispatcher, written for this mod (see README).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Brigadier, this splits input on spaces only, so a quoted string is never one argument.
 * register returns nothing, where Brigadier builds and returns a LiteralCommandNode.
 */
public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();
    private CommandSyntaxException error;
    private int errorDepth;

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Runs a typed command (without its slash) for source. Nodes whose requirement fails do not
     * exist for it; of two nodes that take a token, the first that leads to a command wins. With
     * no match the deepest argument error is thrown, else "Unknown or incomplete command".
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        error = null;
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = match(roots, input.trim().split(" +"), 0, source, arguments);
        if (command == null)
            throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command");
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> match(List<? extends ArgumentBuilder<S, ?>> nodes, String[] tokens, int i, S source,
                             Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.requirement.test(source)) continue;
            Map<String, Object> taken = new HashMap<>(arguments);
            try {
                if (!node.parse(tokens[i], taken)) continue;
            } catch (CommandSyntaxException e) {
                if (error == null || i > errorDepth) {
                    error = e;
                    errorDepth = i;
                }
                continue;
            }
            Command<S> found = i + 1 == tokens.length ? node.command
                    : match(node.children, tokens, i + 1, source, taken);
            if (found != null) {
                arguments.putAll(taken);
                return found;
            }
        }
        return null;
    }
}
