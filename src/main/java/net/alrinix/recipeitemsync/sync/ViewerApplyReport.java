/*
 * Holds one recipe viewer's result from applying synced content, as an immutable record with a
 * network codec. The factory methods set the installed flag and status for each outcome and zero
 * the counts that outcome cannot have. The codec writes the fields in declaration order, and the
 * reader reads them back in that same order.
 */
package net.alrinix.recipeitemsync.sync;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record ViewerApplyReport(
        String viewerId,
        boolean installed,
        ViewerApplyStatus status,
        int itemsPrepared,
        int itemsApplied,
        int recipesPrepared,
        int recipesApplied,
        String message
) {
    /**
     * No field is tagged on the wire, so the writer and reader lambdas must list fields at the
     * same positions, and a new field has to be added to both. Counts are VarInts, so a value
     * under 128 takes one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ViewerApplyReport> STREAM_CODEC = StreamCodec.of(
            (buffer, report) -> {
                buffer.writeUtf(report.viewerId());
                buffer.writeBoolean(report.installed());
                // writeEnum sends the constant's ordinal, so reordering the ViewerApplyStatus
                // constants changes what a peer decodes.
                buffer.writeEnum(report.status());
                buffer.writeVarInt(report.itemsPrepared());
                buffer.writeVarInt(report.itemsApplied());
                buffer.writeVarInt(report.recipesPrepared());
                buffer.writeVarInt(report.recipesApplied());
                buffer.writeUtf(report.message());
            },
            buffer -> new ViewerApplyReport(
                    buffer.readUtf(),
                    buffer.readBoolean(),
                    buffer.readEnum(ViewerApplyStatus.class),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readUtf()
            )
    );

    /**
     * A viewer that is not installed has every count at zero and a fixed message.
     */
    public static ViewerApplyReport notInstalled(String viewerId) {
        return new ViewerApplyReport(viewerId, false, ViewerApplyStatus.NOT_INSTALLED, 0, 0, 0, 0, "not installed");
    }

    public static ViewerApplyReport waiting(String viewerId, String message) {
        return new ViewerApplyReport(viewerId, true, ViewerApplyStatus.WAITING_FOR_RUNTIME, 0, 0, 0, 0, message);
    }

    public static ViewerApplyReport applied(String viewerId, int itemsPrepared, int itemsApplied, int recipesPrepared, int recipesApplied, String message) {
        return new ViewerApplyReport(viewerId, true, ViewerApplyStatus.APPLIED, itemsPrepared, itemsApplied, recipesPrepared, recipesApplied, message);
    }

    /**
     * A failure keeps the prepared counts but reports zero applied items and recipes. A retryable
     * failure differs from finalFailure only in its status.
     */
    public static ViewerApplyReport retryableFailure(String viewerId, int itemsPrepared, int recipesPrepared, String message) {
        return new ViewerApplyReport(viewerId, true, ViewerApplyStatus.FAILED_RETRYABLE, itemsPrepared, 0, recipesPrepared, 0, message);
    }

    public static ViewerApplyReport finalFailure(String viewerId, int itemsPrepared, int recipesPrepared, String message) {
        return new ViewerApplyReport(viewerId, true, ViewerApplyStatus.FAILED_FINAL, itemsPrepared, 0, recipesPrepared, 0, message);
    }
}
