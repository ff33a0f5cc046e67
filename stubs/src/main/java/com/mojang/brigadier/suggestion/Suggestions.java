// Stand-in for com.mojang.brigadier.suggestion.Suggestions: a sorted list of completions.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Keeps no text range, unlike Brigadier's Suggestions.
 */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public static Suggestions empty() {
        return EMPTY;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
