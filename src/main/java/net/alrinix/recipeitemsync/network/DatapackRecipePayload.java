/*
 * Carries one recipe's identifier, ingredients, optional slot indices, result stack and grid size
 * across the network. The codec writes and reads the fields in one fixed order: identifier,
 * counted ingredient list, counted slot list, output stack, shapeless flag, width, height. The
 * six-argument constructor supplies an empty slot list, and copy gives a new payload with its own
 * output stack.
 */
package net.alrinix.recipeitemsync.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record DatapackRecipePayload(
	Identifier recipeId,
	List<Ingredient> inputs,
	List<Integer> inputSlots,
	ItemStack output,
	boolean shapeless,
	int width,
	int height
) {
	public static final StreamCodec<RegistryFriendlyByteBuf, DatapackRecipePayload> STREAM_CODEC = StreamCodec.of(
		(buffer, payload) -> {
			Identifier.STREAM_CODEC.encode(buffer, payload.recipeId());
			buffer.writeVarInt(payload.inputs().size());
			for (Ingredient input : payload.inputs()) {
				Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, input);
			}
			buffer.writeVarInt(payload.inputSlots().size());
			for (int inputSlot : payload.inputSlots()) {
				buffer.writeVarInt(inputSlot);
			}
			ItemStack.STREAM_CODEC.encode(buffer, payload.output());
			buffer.writeBoolean(payload.shapeless());
			buffer.writeVarInt(payload.width());
			buffer.writeVarInt(payload.height());
		},
		buffer -> {
			Identifier recipeId = Identifier.STREAM_CODEC.decode(buffer);
			int inputCount = buffer.readVarInt();
			// Capacity is capped by the bytes left, so a count of 1,000,000 with 40 bytes
			// remaining reserves 40 entries. The loop still attempts every entry and fails once
			// the buffer runs out.
			List<Ingredient> inputs = new ArrayList<>(Math.min(inputCount, buffer.readableBytes()));
			for (int index = 0; index < inputCount; index++) {
				inputs.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer));
			}
			int inputSlotCount = buffer.readVarInt();
			List<Integer> inputSlots = new ArrayList<>(Math.min(inputSlotCount, buffer.readableBytes()));
			for (int index = 0; index < inputSlotCount; index++) {
				inputSlots.add(buffer.readVarInt());
			}
			// Java evaluates arguments left to right, so output, shapeless, width and height are
			// read in the order they were written.
			return new DatapackRecipePayload(
				recipeId,
				List.copyOf(inputs),
				List.copyOf(inputSlots),
				ItemStack.STREAM_CODEC.decode(buffer),
				buffer.readBoolean(),
				buffer.readVarInt(),
				buffer.readVarInt()
			);
		}
	);

	public DatapackRecipePayload(
		Identifier recipeId,
		List<Ingredient> inputs,
		ItemStack output,
		boolean shapeless,
		int width,
		int height
	) {
		this(recipeId, inputs, List.of(), output, shapeless, width, height);
	}

	public DatapackRecipePayload copy() {
		List<Ingredient> copiedInputs = new ArrayList<>(inputs.size());
		for (Ingredient input : inputs) {
			copiedInputs.add(input);
		}
		// The Ingredient objects and the inputSlots list are shared with this payload by
		// reference. Only the list holding the inputs and the output stack are new.
		return new DatapackRecipePayload(recipeId, List.copyOf(copiedInputs), inputSlots, output.copy(), shapeless, width, height);
	}
}
