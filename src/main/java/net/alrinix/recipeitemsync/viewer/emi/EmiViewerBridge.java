/*
 * Mirrors virtual item stacks, variant stacks and datapack crafting recipes into EMI's registry.
 * Each update method stores a copy of its input in a queued field and then pushes it. A push does
 * nothing until attach supplies a registry, so data sent before EMI registers is applied when
 * attach runs. Each push first removes what the previous push added, tracked in the last* fields,
 * so repeated updates replace entries instead of piling them up. onDeselected drops the registry
 * and clears all of this state.
 */
package net.alrinix.recipeitemsync.viewer.emi;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiCraftingRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alrinix.recipeitemsync.network.DatapackRecipePayload;
import net.alrinix.recipeitemsync.viewer.ViewerBridge;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class EmiViewerBridge implements ViewerBridge {

    /**
     * Single shared instance; the private constructor stops any other instance from being made.
     */
    public static final EmiViewerBridge INSTANCE = new EmiViewerBridge();

    /**
     * Null until attach and again after onDeselected; every push returns early while it is null.
     */
    private EmiRegistry emiRegistry;
    /**
     * Holds exactly what the last push added, so the next push can remove those entries before
     * adding new ones.
     */
    private List<EmiStack> lastVirtualStacks = List.of();
    private List<EmiStack> lastVariantStacks = List.of();
    private Set<Identifier> lastDatapackRecipeIds = Set.of();
    /**
     * Latest input kept as copies, so attach can replay it onto a registry that arrives later.
     */
    private List<ItemStack> queuedVirtual = List.of();
    private List<ItemStack> queuedVariants = List.of();
    private List<DatapackRecipePayload> queuedDatapackRecipes = List.of();

    private EmiViewerBridge() {
    }

    public static EmiViewerBridge getInstance() {
        return INSTANCE;
    }

    /**
     * The registry is stored first because each push returns early while it is null.
     */
    public void attach(EmiRegistry registry) {
        this.emiRegistry = registry;
        pushVirtual();
        pushVariants();
        pushDatapackRecipes();
    }

    @Override
    public String id() {
        return "emi";
    }

    @Override
    public void updateVirtualStacks(List<ItemStack> virtualStacks) {
        // Copying means later changes to the caller's stacks do not alter what is queued.
        queuedVirtual = copyStacks(virtualStacks);
        pushVirtual();
    }

    @Override
    public void updateVariantStacks(List<ItemStack> variantStacks) {
        queuedVariants = copyStacks(variantStacks);
        pushVariants();
    }

    @Override
    public void updateDatapackRecipes(List<DatapackRecipePayload> recipes) {
        queuedDatapackRecipes = recipes.stream().map(DatapackRecipePayload::copy).toList();
        pushDatapackRecipes();
    }

    @Override
    public void onDeselected() {
        // Queues are cleared as well, so a later attach adds nothing until new updates arrive.
        this.emiRegistry = null;
        this.lastVirtualStacks = List.of();
        this.lastVariantStacks = List.of();
        this.lastDatapackRecipeIds = Set.of();
        this.queuedVirtual = List.of();
        this.queuedVariants = List.of();
        this.queuedDatapackRecipes = List.of();
    }

    private void pushVirtual() {
        if (emiRegistry == null) {
            return;
        }
        // Removal is skipped on the first push, when nothing has been added yet.
        if (!lastVirtualStacks.isEmpty()) {
            emiRegistry.removeEmiStacks(lastVirtualStacks::contains);
        }
        // Stored before adding, so the next push removes exactly these stacks.
        lastVirtualStacks = buildEmiStacks(queuedVirtual);
        for (EmiStack stack : lastVirtualStacks) {
            emiRegistry.addEmiStack(stack);
        }
    }

    private void pushVariants() {
        if (emiRegistry == null) {
            return;
        }
        if (!lastVariantStacks.isEmpty()) {
            emiRegistry.removeEmiStacks(lastVariantStacks::contains);
        }
        lastVariantStacks = buildEmiStacks(queuedVariants);
        for (EmiStack stack : lastVariantStacks) {
            emiRegistry.addEmiStack(stack);
        }
    }

    private void pushDatapackRecipes() {
        if (emiRegistry == null) {
            return;
        }
        if (!lastDatapackRecipeIds.isEmpty()) {
            // Only recipes with the ids added by the last push are removed; recipes with a null id
            // never match.
            emiRegistry.removeRecipes(recipe -> recipe.getId() != null
                    && lastDatapackRecipeIds.contains(recipe.getId()));
        }

        Set<Identifier> nextIds = new HashSet<>();
        for (DatapackRecipePayload payload : queuedDatapackRecipes) {
            EmiCraftingRecipe recipe = buildCraftingRecipe(payload);
            // A skipped payload's id is not tracked, which matches the fact that nothing was added
            // for it.
            if (recipe == null) {
                continue;
            }
            emiRegistry.addRecipe(recipe);
            nextIds.add(payload.recipeId());
        }
        lastDatapackRecipeIds = Set.copyOf(nextIds);
    }

    private static EmiCraftingRecipe buildCraftingRecipe(DatapackRecipePayload payload) {
        // For example, a payload with an empty output or no inputs yields null, and
        // pushDatapackRecipes skips it.
        if (payload.output().isEmpty() || payload.inputs().isEmpty()) {
            return null;
        }

        List<EmiIngredient> inputs = new ArrayList<>();
        for (Ingredient ingredient : payload.inputs()) {
            // Empty ingredients become EmiStack.EMPTY rather than being dropped, so there is one
            // entry per payload input and the positions stay aligned.
            inputs.add(ingredient.isEmpty() ? EmiStack.EMPTY : EmiIngredient.of(ingredient));
        }
        return new EmiCraftingRecipe(inputs, EmiStack.of(payload.output()), payload.recipeId(), payload.shapeless());
    }

    private static List<EmiStack> buildEmiStacks(List<ItemStack> stacks) {
        List<EmiStack> emiStacks = new ArrayList<>();
        // Every stack handed in is added: a snapshot's stacks reach the viewers before
        // VirtualItemIndex tracks their ids, so the index cannot filter them.
        for (ItemStack stack : stacks) {
            emiStacks.add(EmiStack.of(stack));
        }
        // Returns an unmodifiable list that callers compare against with contains.
        return List.copyOf(emiStacks);
    }

    /**
     * Copies each stack so the queue is independent of the caller's list and stacks.
     */
    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : stacks) {
            copies.add(stack.copy());
        }
        return List.copyOf(copies);
    }
}
