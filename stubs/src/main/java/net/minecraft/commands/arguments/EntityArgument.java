// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument (players only): reads
// @a, @p, @s or a player name; the stand-in world has no positions, so @p is the source's own
// player, else the first online player.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType INVALID_NAME = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(
            type -> new LiteralMessage("Unknown selector type '" + type + "'"));

    /** A parsed selector ("@a", "@p", "@s") or player name, resolved when the command runs. */
    public record Selector(String text) {
    }

    public static EntityArgument players() {
        return new EntityArgument();
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // A lone "@" is reported as an unknown selector type "@", where the game reports a
            // missing selector type.
            String type = "@" + (reader.canRead() ? reader.read() : "");
            if (!List.of("@a", "@p", "@s").contains(type)) {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader, type);
            }
            return new Selector(type);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty())
            throw INVALID_NAME.createWithContext(reader);
        return new Selector(name);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, Selector.class).text();
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        ServerPlayer self = source.getPlayer();
        List<ServerPlayer> found = switch (selector) {
            case "@a" -> List.copyOf(online);
            case "@s" -> self == null ? List.of() : List.of(self);
            case "@p" -> self != null ? List.of(self) : online.isEmpty() ? List.of() : List.of(online.getFirst());
            default -> {
                ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(selector);
                yield player == null ? List.of() : List.of(player);
            }
        };
        if (found.isEmpty())
            throw NO_PLAYERS_FOUND.create();
        return found;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> options = new ArrayList<>(List.of("@a", "@p", "@s"));
        if (context.getSource() instanceof CommandSourceStack source)
            source.getServer().getPlayerList().getPlayers().forEach(player -> options.add(player.getGameProfile().name()));
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }
}
