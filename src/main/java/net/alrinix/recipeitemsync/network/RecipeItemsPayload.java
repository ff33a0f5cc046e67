/*
 * Bundles a list of named item stacks, each tied to a source recipe id, with a list of full recipe
 * payloads. The network class delivers it to the client item cache. The codec writes each list as
 * a VarInt count followed by its entries, stacks before recipes. The decoder reads them back in
 * that order into unmodifiable lists.
 */
package net.alrinix.recipeitemsync.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record RecipeItemsPayload(
	List<StackPayload> stacks,
	List<DatapackRecipePayload> datapackRecipes
) implements CustomPacketPayload {
	/**
	 * TYPE is the key under which the network class registers the client handler for this payload.
	 */
	public static final Type<RecipeItemsPayload> TYPE = new Type<>(
		Identifier.fromNamespaceAndPath("recipeitemsync", "recipe_items")
	);
	public static final StreamCodec<RegistryFriendlyByteBuf, RecipeItemsPayload> STREAM_CODEC = StreamCodec.of(
		(buffer, payload) -> {
			buffer.writeVarInt(payload.stacks().size());
			for (StackPayload stack : payload.stacks()) {
				StackPayload.STREAM_CODEC.encode(buffer, stack);
			}
			buffer.writeVarInt(payload.datapackRecipes().size());
			for (DatapackRecipePayload recipe : payload.datapackRecipes()) {
				DatapackRecipePayload.STREAM_CODEC.encode(buffer, recipe);
			}
		},
		buffer -> {
			int stackCount = buffer.readVarInt();
			// As with the recipe lists, preallocation is capped by the remaining bytes, so an
			// oversized count cannot reserve a large array before decoding fails.
			List<StackPayload> stacks = new ArrayList<>(Math.min(stackCount, buffer.readableBytes()));
			for (int index = 0; index < stackCount; index++) {
				stacks.add(StackPayload.STREAM_CODEC.decode(buffer));
			}
			int recipeCount = buffer.readVarInt();
			List<DatapackRecipePayload> recipes = new ArrayList<>(Math.min(recipeCount, buffer.readableBytes()));
			for (int index = 0; index < recipeCount; index++) {
				recipes.add(DatapackRecipePayload.STREAM_CODEC.decode(buffer));
			}
			// List.copyOf makes the decoded lists unmodifiable, so receivers cannot alter them in
			// place.
			return new RecipeItemsPayload(List.copyOf(stacks), List.copyOf(recipes));
		}
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * Composite codec order is virtualId string, then stack, then sourceRecipeId. The constructor
	 * parameter order must match.
	 */
	public record StackPayload(String virtualId, ItemStack stack, Identifier sourceRecipeId) {
		public static final StreamCodec<RegistryFriendlyByteBuf, StackPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.STRING_UTF8, StackPayload::virtualId,
			ItemStack.STREAM_CODEC, StackPayload::stack,
			Identifier.STREAM_CODEC, StackPayload::sourceRecipeId,
			StackPayload::new
		);
	}
}
