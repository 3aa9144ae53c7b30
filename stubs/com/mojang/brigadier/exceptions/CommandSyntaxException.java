// Stand-in for brigadier's CommandSyntaxException: a checked parse/dispatch failure with a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
