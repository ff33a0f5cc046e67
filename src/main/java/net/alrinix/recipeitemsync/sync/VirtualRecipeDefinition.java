/*
 * Describes one virtual recipe for syncing: its id and type string, ingredients, optional slot
 * positions, display and output stacks, shape data, provenance and a validation string. The codec
 * writes each list as a VarInt count followed by its elements, then the shape fields and the two
 * strings, and the reader follows the same order exactly. The compact constructor takes
 * unmodifiable copies of all lists and fresh copies of every stack. A shorter constructor supplies
 * an empty inputSlots list.
 */
package net.alrinix.recipeitemsync.sync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record VirtualRecipeDefinition(
        Identifier recipeId,
        String recipeType,
        List<Ingredient> inputs,
        List<Integer> inputSlots,
        List<ItemStack> displayInputs,
        List<ItemStack> outputs,
        boolean shapeless,
        int width,
        int height,
        String provenance,
        String validationStatus
) {
    public static final StreamCodec<RegistryFriendlyByteBuf, VirtualRecipeDefinition> STREAM_CODEC = StreamCodec.of(
            (buffer, recipe) -> {
                Identifier.STREAM_CODEC.encode(buffer, recipe.recipeId());
                buffer.writeUtf(recipe.recipeType());
                buffer.writeVarInt(recipe.inputs().size());
                for (Ingredient ingredient : recipe.inputs()) {
                    // Both sides use Ingredient.CONTENTS_STREAM_CODEC. Changing the codec on one
                    // side only breaks decoding for every field after it.
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, ingredient);
                }
                // inputSlots is sent as its own counted list, so its length can differ from the
                // number of inputs. A recipe built with the short constructor writes just a zero
                // here.
                buffer.writeVarInt(recipe.inputSlots().size());
                for (int slot : recipe.inputSlots()) {
                    buffer.writeVarInt(slot);
                }
                buffer.writeVarInt(recipe.displayInputs().size());
                for (ItemStack input : recipe.displayInputs()) {
                    ItemStack.STREAM_CODEC.encode(buffer, input);
                }
                buffer.writeVarInt(recipe.outputs().size());
                for (ItemStack output : recipe.outputs()) {
                    ItemStack.STREAM_CODEC.encode(buffer, output);
                }
                // The shape data comes after the stack lists: the shapeless flag, then width and
                // height as VarInts. For example, a 3x2 shaped recipe writes false, 3, 2.
                buffer.writeBoolean(recipe.shapeless());
                buffer.writeVarInt(recipe.width());
                buffer.writeVarInt(recipe.height());
                buffer.writeUtf(recipe.provenance());
                buffer.writeUtf(recipe.validationStatus());
            },
            buffer -> {
                Identifier recipeId = Identifier.STREAM_CODEC.decode(buffer);
                String recipeType = buffer.readUtf();
                int inputCount = buffer.readVarInt();
                List<Ingredient> inputs = new ArrayList<>(inputCount);
                for (int i = 0; i < inputCount; i++) {
                    inputs.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer));
                }
                int slotCount = buffer.readVarInt();
                List<Integer> inputSlots = new ArrayList<>(slotCount);
                for (int i = 0; i < slotCount; i++) {
                    inputSlots.add(buffer.readVarInt());
                }
                int displayInputCount = buffer.readVarInt();
                List<ItemStack> displayInputs = new ArrayList<>(displayInputCount);
                for (int i = 0; i < displayInputCount; i++) {
                    displayInputs.add(ItemStack.STREAM_CODEC.decode(buffer));
                }
                int outputCount = buffer.readVarInt();
                List<ItemStack> outputs = new ArrayList<>(outputCount);
                for (int i = 0; i < outputCount; i++) {
                    outputs.add(ItemStack.STREAM_CODEC.decode(buffer));
                }
                boolean shapeless = buffer.readBoolean();
                int width = buffer.readVarInt();
                int height = buffer.readVarInt();
                String provenance = buffer.readUtf();
                String validationStatus = buffer.readUtf();
                return new VirtualRecipeDefinition(recipeId, recipeType, List.copyOf(inputs), List.copyOf(inputSlots), copyStacks(displayInputs), copyStacks(outputs), shapeless, width, height, provenance, validationStatus);
            }
    );

    /**
     * Every list field is replaced with an unmodifiable copy. The stack lists also get new
     * ItemStack objects, but the Ingredient elements stay the same objects.
     */
    public VirtualRecipeDefinition {
        inputs = List.copyOf(inputs);
        inputSlots = List.copyOf(inputSlots);
        displayInputs = copyStacks(displayInputs);
        outputs = copyStacks(outputs);
    }

    /**
     * Convenience constructor for recipes without slot positions. It passes List.of() for
     * inputSlots and forwards the other arguments in the same order to the canonical constructor.
     */
    public VirtualRecipeDefinition(
            Identifier recipeId,
            String recipeType,
            List<Ingredient> inputs,
            List<ItemStack> displayInputs,
            List<ItemStack> outputs,
            boolean shapeless,
            int width,
            int height,
            String provenance,
            String validationStatus
    ) {
        this(recipeId, recipeType, inputs, List.of(), displayInputs, outputs, shapeless, width, height, provenance, validationStatus);
    }

    /**
     * Returns true only when display stacks exist and there is one for each ingredient. For
     * example, 4 inputs with 4 display stacks gives true, while 4 inputs with 3 or with 0 gives
     * false.
     */
    public boolean hasExactDisplayInputs() {
        return !displayInputs.isEmpty() && displayInputs.size() == inputs.size();
    }

    /**
     * Returns an unmodifiable list of copies of each stack, so the record shares neither the
     * caller's list nor its ItemStacks.
     */
    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        return stacks.stream().map(ItemStack::copy).toList();
    }
}
