// Stand-in for EMI's runtime (plugin loading and its stack and recipe registry): loads the @EmiEntrypoint
// plugins of the mods and keeps the index stacks, one per item plus what plugins add, and the recipes.
package dev.emi.emi.runtime;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiCraftingRecipe;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import java.lang.annotation.ElementType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

public final class StandInEmi {
    private static final List<EmiStack> stacks = new ArrayList<>();
    private static final List<EmiRecipe> recipes = new ArrayList<>();

    private StandInEmi() {
    }

    public static void load() {
        // Seeds the index with one stack per item other than air and no recipes; EMI also adds the
        // game's recipes through its built-in plugin, which this stub never runs.
        BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR).forEach(item -> stacks.add(EmiStack.of(new ItemStack(item))));
        for (var data : ModList.get().getAllScanData()) {
            data.getAnnotatedBy(EmiEntrypoint.class, ElementType.TYPE).forEach(annotation -> {
                try {
                    ((EmiPlugin) Class.forName(annotation.clazz()).getConstructor().newInstance()).register(REGISTRY);
                } catch (ReflectiveOperationException e) {
                    // A plugin that cannot be built stops the whole load, and an exception from
                    // register propagates; EMI logs a failing plugin and goes on with the rest.
                    throw new IllegalStateException("Cannot load EMI plugin " + annotation.clazz(), e);
                }
            });
        }
    }

    public static void unload() {
        stacks.clear();
        recipes.clear();
    }

    public static List<String> report() {
        List<String> out = new ArrayList<>();
        out.add("EMI stacks (" + stacks.size() + "):");
        stacks.forEach(stack -> out.add("  " + describe(stack)));
        out.add("EMI recipes (" + recipes.size() + "):");
        for (EmiRecipe recipe : recipes) {
            String kind = recipe instanceof EmiCraftingRecipe crafting ? (crafting.isShapeless() ? "shapeless" : "shaped") : "other";
            out.add("  " + recipe.getId() + " (" + kind + "): "
                + recipe.getInputs().stream().map(StandInEmi::describe).collect(Collectors.joining(", "))
                + " -> " + recipe.getOutputs().stream().map(StandInEmi::describe).collect(Collectors.joining(", ")));
        }
        return out;
    }

    private static String describe(EmiIngredient ingredient) {
        if (ingredient.getEmiStacks().stream().allMatch(EmiStack::isEmpty)) return "-";
        return ingredient.getEmiStacks().stream().map(stack -> {
            ItemStack item = stack.getItemStack();
            return item + " \"" + item.getHoverName().getString() + "\"";
        }).collect(Collectors.joining(" | "));
    }

    private static final EmiRegistry REGISTRY = new EmiRegistry() {
        @Override
        public void addEmiStack(EmiStack stack) {
            stacks.add(stack);
        }

        @Override
        public void removeEmiStacks(Predicate<EmiStack> predicate) {
            stacks.removeIf(predicate);
        }

        @Override
        public void addRecipe(EmiRecipe recipe) {
            recipes.add(recipe);
        }

        @Override
        public void removeRecipes(Predicate<EmiRecipe> predicate) {
            recipes.removeIf(predicate);
        }
    };
}
