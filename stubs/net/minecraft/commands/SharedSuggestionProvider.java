// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider (the game can't be had here): offers the candidates that start with what was typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            // Only candidates that start with the whole typed text are offered here, while the
            // game's version also matches typed text that starts just after an underscore in a
            // candidate.
            if (candidate.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest(candidates::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] candidates, SuggestionsBuilder builder) {
        return suggest(Stream.of(candidates), builder);
    }

    /** An id matches when the typed text starts either the full id or its path. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<Identifier> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (Identifier candidate : candidates) {
            if (candidate.toString().startsWith(remaining) || candidate.getPath().startsWith(remaining)) {
                builder.suggest(candidate.toString());
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestResource(Stream<Identifier> candidates, SuggestionsBuilder builder) {
        return suggestResource(candidates::iterator, builder);
    }
}
