// Stand-in for Brigadier's ArgumentType: turns the rest of a line into a value.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** @return the value that input stands for; it takes all of input */
    T parse(String input);
}
