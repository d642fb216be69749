// Stand-in for Brigadier's StringArgumentType: greedy strings only.
package com.mojang.brigadier.arguments;

public final class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    @Override
    public String parse(String input) {
        return input;
    }
}
