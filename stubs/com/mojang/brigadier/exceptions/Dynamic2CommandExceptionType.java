// Stand-in for Brigadier's com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType (Brigadier can't be had here): an error whose message takes two values.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class Dynamic2CommandExceptionType {
    private final Function function;

    public Dynamic2CommandExceptionType(Function function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object a, Object b) {
        // No exception type is passed here, unlike Brigadier, which gives this type.
        return new CommandSyntaxException(function.apply(a, b));
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(function.apply(a, b), reader.getString(), reader.getCursor());
    }

    @FunctionalInterface
    public interface Function {
        Message apply(Object a, Object b);
    }
}
