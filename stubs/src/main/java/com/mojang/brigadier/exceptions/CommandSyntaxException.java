// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException: a parse or command error,
// optionally pointing at a position in the input.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() {
        return message;
    }

    /** Up to ten characters before the cursor, followed by a marker. */
    public String getContext() {
        if (input == null || cursor < 0)
            return null;
        int to = Math.min(input.length(), cursor);
        return (to > 10 ? "..." : "") + input.substring(Math.max(0, to - 10), to) + "<--[HERE]";
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
