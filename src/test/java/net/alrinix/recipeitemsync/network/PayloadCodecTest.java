/*
 * Checks that each network payload survives an encode-decode cycle through its STREAM_CODEC.
 * roundTrip writes a value into a buffer backed by the built-in registries, decodes it back,
 * requires every byte to be consumed, and then compares the result structurally with same.
 * everyPayloadRoundTrips builds one populated sample of each payload type. The samples include a
 * virtual stack with custom model data, multi-item ingredients, an empty stack, negative slot
 * indices and a null-free apply report, so each codec's optional branches are written and read.
 */
package net.alrinix.recipeitemsync.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.RecordComponent;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import io.netty.buffer.Unpooled;
import net.alrinix.recipeitemsync.sync.ViewerApplyReport;
import net.alrinix.recipeitemsync.sync.ViewerApplyStatus;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.alrinix.recipeitemsync.sync.VirtualItemDefinition;
import net.alrinix.recipeitemsync.sync.VirtualRecipeDefinition;
import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.crafting.Ingredient;

class PayloadCodecTest {
    /**
     * RegistryAccess.builtin() supplies the registries that the registry-aware codecs need to
     * write items and data components.
     */
    private static <T> void roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.builtin());
        codec.encode(buffer, value);
        T decoded = codec.decode(buffer);
        // Leftover bytes would mean decode read less than encode wrote, which would shift every
        // later field in a real packet.
        assertEquals(0, buffer.readableBytes(), "unread bytes");
        same(value, decoded);
    }

    /** Records field by field, lists element by element, item stacks with ItemStack.matches. */
    private static void same(Object expected, Object actual) {
        if (expected instanceof ItemStack stack) {
            assertTrue(ItemStack.matches(stack, (ItemStack) actual), stack + " vs " + actual);
        } else if (expected instanceof List<?> list) {
            assertEquals(list.size(), ((List<?>) actual).size());
            for (int index = 0; index < list.size(); index++) {
                same(list.get(index), ((List<?>) actual).get(index));
            }
        } else if (expected instanceof Record) {
            for (RecordComponent component : expected.getClass().getRecordComponents()) {
                try {
                    same(component.getAccessor().invoke(expected), component.getAccessor().invoke(actual));
                } catch (ReflectiveOperationException exception) {
                    throw new AssertionError(exception);
                }
            }
        } else {
            // Strings, numbers, enums, identifiers, UUIDs and ingredients fall through to their
            // own equals.
            assertEquals(expected, actual);
        }
    }

    @Test
    void everyPayloadRoundTrips() {
        UUID session = UUID.randomUUID();
        Identifier id = Identifier.parse("test:gem");
        // The stack has count 3, a virtual id, a name, lore and custom model data 7.0, and
        // ItemStack.matches only holds if decoding keeps all of these components.
        ItemStack gem = VirtualItemUtil.prepareVirtualStack(new ItemStack(Items.EMERALD, 3), "ris:gem", "Gem", List.of("Shiny"));
        gem.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(7.0f), List.of(), List.of(), List.of()));
        List<Ingredient> inputs = List.of(Ingredient.of(Items.STICK, Items.COAL), Ingredient.of(Items.DIAMOND));
        VirtualItemDefinition item = new VirtualItemDefinition("ris:gem", id, Identifier.parse("minecraft:emerald"), gem, 4, List.of("gem", "shiny"), "config");
        // The slot list mixes -1 with real ingredient indices, and the outputs include
        // ItemStack.EMPTY, so both the empty marker and the empty stack must survive the round
        // trip.
        VirtualRecipeDefinition recipe = new VirtualRecipeDefinition(id, "minecraft:crafting_shaped", inputs, List.of(0, -1, 1),
                List.of(new ItemStack(Items.STICK, 2)), List.of(gem, ItemStack.EMPTY), false, 3, 1, "recipe_manager", "exact_chance:0.5");

        roundTrip(SnapshotMetadataPayload.STREAM_CODEC, new SnapshotMetadataPayload(4, session, 7, "hash", 1_700_000_000_000L, 5, 6));
        roundTrip(SnapshotRequestPayload.STREAM_CODEC, new SnapshotRequestPayload(session, 7, "hash", true, "client-hash"));
        roundTrip(SnapshotPayload.STREAM_CODEC, new SnapshotPayload(new VirtualContentSnapshot(4, session, 7, "hash", 123L,
                List.of(item), List.of(recipe), List.of("note one", "note two"))));
        // One report is built in full with a retryable failure and the other comes from
        // notInstalled, so both shapes of report are encoded.
        roundTrip(SnapshotAckPayload.STREAM_CODEC, new SnapshotAckPayload(session, 7, "hash", false, List.of(
                new ViewerApplyReport("jei", true, ViewerApplyStatus.FAILED_RETRYABLE, 1, 2, 3, 4, "retry"),
                ViewerApplyReport.notInstalled("emi")), "message"));
        roundTrip(RecipeItemsPayload.STREAM_CODEC, new RecipeItemsPayload(
                List.of(new RecipeItemsPayload.StackPayload("ris:gem", gem, Identifier.parse("test:pack"))),
                List.of(new DatapackRecipePayload(id, inputs, List.of(1, 0, -1), gem, true, 2, 3))));
    }
}
