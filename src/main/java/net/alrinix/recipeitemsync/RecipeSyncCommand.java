/*
 * Defines the /recipeitemsync command tree, usable only by sources with game-master permission.
 * status and clientstatus both show the sync manager's status text. resync rebuilds the snapshot
 * and then schedules sends to all players or to selected ones. dump writes a diagnostic file, and
 * give looks up a virtual id and hands a copy of its stack to the calling player. Handlers report
 * through the command source and return 0 on failure.
 */
package net.alrinix.recipeitemsync;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;

import net.alrinix.recipeitemsync.server.SnapshotSyncManager;
import net.alrinix.recipeitemsync.util.VirtualItemRegistry;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;

public final class RecipeSyncCommand {
    /**
     * Adds every id the virtual item registry knows when suggestions are requested; nothing here
     * filters by the text typed so far.
     */
    private static final SuggestionProvider<CommandSourceStack> VIRTUAL_ID_SUGGESTIONS = (context, builder) -> {
        for (String id : VirtualItemRegistry.allVirtualIds())
            builder.suggest(id);
        return builder.buildFuture();
    };

    private RecipeSyncCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so it gates every subcommand below it.
        dispatcher.register(Commands.literal("recipeitemsync")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("status")
                        .executes(RecipeSyncCommand::status))
                .then(Commands.literal("clientstatus")
                        .executes(RecipeSyncCommand::status))
                .then(Commands.literal("resync")
                        .then(Commands.literal("all")
                                .executes(RecipeSyncCommand::resyncAll))
                        .then(Commands.argument("players", EntityArgument.players())
                                .executes(RecipeSyncCommand::resyncPlayers)))
                .then(Commands.literal("dump")
                        .executes(RecipeSyncCommand::dump))
                .then(Commands.literal("give")
                        .then(Commands.argument("virtualId", virtualIdArgument())
                                .suggests(VIRTUAL_ID_SUGGESTIONS)
                                .executes(RecipeSyncCommand::giveVirtualItem))));
    }

    /**
     * Takes the rest of the input as the virtual id, so it needs no quoting.
     */
    static StringArgumentType virtualIdArgument() {
        return StringArgumentType.greedyString();
    }

    private static int status(CommandContext<CommandSourceStack> context) {
        // The status text is built lazily by the supplier, and false keeps it from being broadcast
        // to other operators.
        context.getSource().sendSuccess(
                () -> SnapshotSyncManager.status(context.getSource().getServer()),
                false
        );
        return 1;
    }

    private static int resyncAll(CommandContext<CommandSourceStack> context) {
        // The snapshot is rebuilt before scheduling, so every queued send works from the fresh
        // snapshot.
        SnapshotSyncManager.rebuildSnapshot(context.getSource().getServer(), "admin resync all");
        SnapshotSyncManager.scheduleAll(context.getSource().getServer());
        context.getSource().sendSuccess(
                () -> Component.literal("Scheduled Recipe Item Sync resync for all players."),
                true
        );
        return 1;
    }

    private static int resyncPlayers(CommandContext<CommandSourceStack> context) {
        // The rebuild happens before the selector is resolved, so a selector that fails still
        // leaves a rebuilt snapshot.
        SnapshotSyncManager.rebuildSnapshot(context.getSource().getServer(), "admin resync player");
        Collection<ServerPlayer> players;
        try {
            players = EntityArgument.getPlayers(context, "players");
        } catch (Exception exception) {
            context.getSource().sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
        players.forEach(SnapshotSyncManager::schedule);
        context.getSource().sendSuccess(
                () -> Component.literal("Scheduled Recipe Item Sync resync for " + players.size() + " player(s)."),
                true
        );
        // The result is the number of players scheduled; a selector matching three players returns
        // 3.
        return players.size();
    }

    private static int dump(CommandContext<CommandSourceStack> context) {
        try {
            Path dump = SnapshotSyncManager.dump(context.getSource().getServer());
            context.getSource().sendSuccess(
                    () -> Component.literal("Wrote Recipe Item Sync diagnostic dump: " + dump.getFileName()),
                    false
            );
            return 1;
        } catch (IOException exception) {
            context.getSource().sendFailure(Component.literal("Unable to write Recipe Item Sync dump: " + exception.getMessage()));
            return 0;
        }
    }

    private static int giveVirtualItem(CommandContext<CommandSourceStack> context) {
        // Thanks to the greedy argument, input such as "a b" is looked up as the single id "a b".
        String virtualId = StringArgumentType.getString(context, "virtualId");
        // An unknown id sends a failure message and returns 0.
        return VirtualItemRegistry.resolve(virtualId)
                .map(stack -> giveToPlayer(context.getSource(), stack, virtualId))
                .orElseGet(() -> {
                    context.getSource().sendFailure(Component.literal("Unknown virtual id: " + virtualId));
                    return 0;
                });
    }

    private static int giveToPlayer(CommandSourceStack source, ItemStack stack, String virtualId) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            // Inventory.add shrinks the stack it is given as items go in, so working on a copy
            // leaves the resolved stack unchanged.
            ItemStack copy = stack.copy();
            boolean inserted = player.getInventory().add(copy);
            if (!inserted)
                player.drop(copy, false);
            source.sendSuccess(
                    () -> Component.literal("Gave virtual item " + virtualId + " to " + player.getGameProfile().name()),
                    true
            );
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Unable to give item: " + ex.getMessage()));
            return 0;
        }
    }
}
