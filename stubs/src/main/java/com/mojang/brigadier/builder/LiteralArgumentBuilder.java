// Stand-in for Brigadier's LiteralArgumentBuilder, written for this mod (see README).
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    /**
     * Public here, whereas Brigadier's is protected behind literal(name).
     */
    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    public boolean parse(String token, Map<String, Object> arguments) {
        return token.equals(literal);
    }
}
