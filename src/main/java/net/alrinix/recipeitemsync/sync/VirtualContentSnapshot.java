/*
 * Bundles the virtual items, recipes and diagnostic strings that sync as one unit, tagged with a
 * protocol number, session UUID, revision, content hash and creation time. The codec writes the
 * header fields, then each list as a VarInt count followed by its elements, using the item and
 * recipe codecs. Decoding reads the same sequence back and builds a record whose lists cannot be
 * modified.
 */
package net.alrinix.recipeitemsync.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record VirtualContentSnapshot(
        int protocolVersion,
        UUID sessionId,
        long snapshotRevision,
        String contentHash,
        long creationTimestamp,
        List<VirtualItemDefinition> virtualItems,
        List<VirtualRecipeDefinition> virtualRecipes,
        List<String> diagnostics
) {
    /**
     * empty() stamps this value into the snapshots it builds. The codec writes whatever
     * protocolVersion the record holds, and on decoding it stores the value as read without
     * comparing it to this constant.
     */
    public static final int CURRENT_PROTOCOL = 4;
    public static final StreamCodec<RegistryFriendlyByteBuf, VirtualContentSnapshot> STREAM_CODEC = StreamCodec.of(
            (buffer, snapshot) -> {
                buffer.writeVarInt(snapshot.protocolVersion());
                buffer.writeUUID(snapshot.sessionId());
                // The revision is a VarLong, but the timestamp below is a fixed eight-byte long.
                // Each read call must match its write call, or every later field is read from the
                // wrong offset.
                buffer.writeVarLong(snapshot.snapshotRevision());
                buffer.writeUtf(snapshot.contentHash());
                buffer.writeLong(snapshot.creationTimestamp());
                // Each list starts with its size so the reader knows how many elements follow, and
                // an empty list costs a single zero byte. For example, two items, no recipes and
                // one diagnostic write the counts 2, 0 and 1 ahead of their elements.
                buffer.writeVarInt(snapshot.virtualItems().size());
                for (VirtualItemDefinition item : snapshot.virtualItems()) {
                    VirtualItemDefinition.STREAM_CODEC.encode(buffer, item);
                }
                buffer.writeVarInt(snapshot.virtualRecipes().size());
                for (VirtualRecipeDefinition recipe : snapshot.virtualRecipes()) {
                    VirtualRecipeDefinition.STREAM_CODEC.encode(buffer, recipe);
                }
                buffer.writeVarInt(snapshot.diagnostics().size());
                for (String diagnostic : snapshot.diagnostics()) {
                    ByteBufCodecs.STRING_UTF8.encode(buffer, diagnostic);
                }
            },
            buffer -> {
                int protocol = buffer.readVarInt();
                UUID sessionId = buffer.readUUID();
                long revision = buffer.readVarLong();
                String contentHash = buffer.readUtf();
                long creationTimestamp = buffer.readLong();
                int itemCount = buffer.readVarInt();
                List<VirtualItemDefinition> items = new ArrayList<>(itemCount);
                for (int i = 0; i < itemCount; i++) {
                    items.add(VirtualItemDefinition.STREAM_CODEC.decode(buffer));
                }
                int recipeCount = buffer.readVarInt();
                List<VirtualRecipeDefinition> recipes = new ArrayList<>(recipeCount);
                for (int i = 0; i < recipeCount; i++) {
                    recipes.add(VirtualRecipeDefinition.STREAM_CODEC.decode(buffer));
                }
                int diagnosticCount = buffer.readVarInt();
                List<String> diagnostics = new ArrayList<>(diagnosticCount);
                for (int i = 0; i < diagnosticCount; i++) {
                    diagnostics.add(ByteBufCodecs.STRING_UTF8.decode(buffer));
                }
                return new VirtualContentSnapshot(protocol, sessionId, revision, contentHash, creationTimestamp, List.copyOf(items), List.copyOf(recipes), List.copyOf(diagnostics));
            }
    );

    /**
     * The compact constructor replaces all three lists with unmodifiable copies, so a built
     * snapshot cannot be changed through the lists passed in. List.copyOf throws on a null list or
     * a null element.
     */
    public VirtualContentSnapshot {
        virtualItems = List.copyOf(virtualItems);
        virtualRecipes = List.copyOf(virtualRecipes);
        diagnostics = List.copyOf(diagnostics);
    }

    /**
     * Builds a snapshot with the current protocol, the current wall-clock time in milliseconds, no
     * items or recipes, and one diagnostic line that marks it as empty.
     */
    public static VirtualContentSnapshot empty(UUID sessionId, long revision, String contentHash) {
        return new VirtualContentSnapshot(CURRENT_PROTOCOL, sessionId, revision, contentHash, System.currentTimeMillis(), List.of(), List.of(), List.of("snapshot intentionally empty"));
    }
}
