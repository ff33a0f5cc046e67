// Stand-in for JEI's runtime (plugin loading, ingredient and recipe managers, recipe layout): loads the
// @JeiPlugin plugins of the mods, keeps their ingredients by type and their recipes by category, and lays
// out and draws the recipes into a recording GuiGraphicsExtractor.
package mezz.jei.library;

import java.lang.annotation.ElementType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.mojang.serialization.Codec;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.fml.ModList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInJei {
    private static final Logger LOGGER = LoggerFactory.getLogger("JEI");
    private static final IIngredientType<ItemStack> ITEM_STACK = () -> ItemStack.class;
    private static final int[] HOVER_ROWS = {36, 49, 78};
    /** Renderers draw at the origin; their lines are moved to the slot, as JEI's pose translation does. */
    private static final Pattern AT = Pattern.compile(" at (-?\\d+),(-?\\d+)$");
    private static final List<IModPlugin> plugins = new ArrayList<>();
    private static final Map<IIngredientType<?>, Ingredients<?>> ingredients = new LinkedHashMap<>();
    private static final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private static final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    private StandInJei() {
    }

    /**
     * JEI also runs its own built-in plugin, which adds the vanilla categories such as crafting
     * and smelting; this stub loads only the plugins found in the scan data.
     */
    public static void load() {
        for (var data : ModList.get().getAllScanData()) {
            data.getAnnotatedBy(JeiPlugin.class, ElementType.TYPE).forEach(annotation -> {
                try {
                    plugins.add((IModPlugin) Class.forName(annotation.clazz()).getConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot load JEI plugin " + annotation.clazz(), e);
                }
            });
        }
        // Items enter only as their plain one-count stacks, one per item; JEI also lists the
        // variants items show in creative tabs, such as each potion.
        ingredients.put(ITEM_STACK, new Ingredients<>(ITEM_HELPER, ITEM_RENDERER, new LinkedHashMap<>()));
        get(ITEM_STACK).add(BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR).map(ItemStack::new).toList());
        IModIngredientRegistration ingredientRegistration = new IModIngredientRegistration() {
            @Override
            public <V> void register(IIngredientType<V> type, Collection<V> all, IIngredientHelper<V> helper,
                IIngredientRenderer<V> renderer, Codec<V> codec) {
                Ingredients<V> entry = new Ingredients<>(helper, renderer, new LinkedHashMap<>());
                ingredients.put(type, entry);
                entry.add(all);
            }
        };
        plugins.forEach(plugin -> plugin.registerIngredients(ingredientRegistration));
        IRecipeCategoryRegistration categoryRegistration = new IRecipeCategoryRegistration() {
            @Override
            public IJeiHelpers getJeiHelpers() {
                return () -> GUI_HELPER;
            }

            @Override
            public void addRecipeCategories(IRecipeCategory<?>... added) {
                for (IRecipeCategory<?> category : added) categories.put(category.getRecipeType(), category);
            }
        };
        plugins.forEach(plugin -> plugin.registerCategories(categoryRegistration));
        LOGGER.info("Loaded {} JEI plugin(s): {} ingredient type(s), {} categories", plugins.size(), ingredients.size(), categories.size());
        IJeiRuntime runtime = new IJeiRuntime() {
            @Override
            public IIngredientManager getIngredientManager() {
                return INGREDIENT_MANAGER;
            }

            @Override
            public IRecipeManager getRecipeManager() {
                return RECIPE_MANAGER;
            }
        };
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(runtime));
    }

    public static void unload() {
        plugins.forEach(IModPlugin::onRuntimeUnavailable);
        plugins.clear();
        ingredients.clear();
        categories.clear();
        recipes.clear();
    }

    public static List<String> report() {
        List<String> out = new ArrayList<>();
        ingredients.forEach((type, entry) -> {
            out.add("JEI ingredients " + type.getIngredientClass().getSimpleName() + " (" + entry.byUid().size() + "):");
            entry.describeAll(out);
        });
        categories.forEach((type, category) -> {
            List<Object> list = recipes.getOrDefault(type, List.of());
            out.add("JEI category " + type.getUid() + " \"" + category.getTitle().getString() + "\" (" + list.size() + " recipes):");
            for (Object recipe : list) out.add("  " + registryName(category, recipe));
        });
        return out;
    }

    public static List<String> drawCategories() {
        List<String> out = new ArrayList<>();
        categories.values().forEach(category -> drawCategory(out, category));
        return out;
    }

    private static <T> Identifier registryName(IRecipeCategory<T> category, Object recipe) {
        return category.getRegistryName(category.getRecipeType().recipeClass().cast(recipe));
    }

    private static <T> void drawCategory(List<String> out, IRecipeCategory<T> category) {
        GuiGraphicsExtractor iconGraphics = new GuiGraphicsExtractor();
        // A category without an icon draws nothing here; JEI instead shows the category's first
        // recipe catalyst on its tab.
        if (category.getIcon() != null) category.getIcon().draw(iconGraphics, 0, 0);
        out.add("JEI category " + category.getRecipeType().getUid() + " \"" + category.getTitle().getString() + "\" "
            + category.getWidth() + "x" + category.getHeight() + ", icon: " + String.join("; ", iconGraphics.lines()));
        for (Object recipeObject : recipes.getOrDefault(category.getRecipeType(), List.of())) {
            T recipe = category.getRecipeType().recipeClass().cast(recipeObject);
            out.add(" recipe " + category.getRegistryName(recipe) + ":");
            Layout layout = new Layout();
            category.setRecipe(layout, recipe, new IFocusGroup() {
            });
            layout.slots.forEach(slot -> slot.describe(out));
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            category.draw(recipe, layout, graphics, -1, -1);
            graphics.lines().forEach(line -> out.add("  " + line));
            for (int y : HOVER_ROWS) {
                GuiGraphicsExtractor hovered = new GuiGraphicsExtractor();
                category.draw(recipe, layout, hovered, 2, y);
                List<String> tooltip = new ArrayList<>(hovered.lines().stream().filter(line -> line.startsWith("tooltip")).toList());
                category.getTooltip(new ITooltipBuilder() {
                    @Override
                    public void add(Component line) {
                        tooltip.add("tooltip \"" + line.getString() + "\"");
                    }

                    @Override
                    public void addAll(Collection<? extends Component> lines) {
                        lines.forEach(this::add);
                    }
                }, recipe, layout, 2, y);
                out.add("  hover 2," + y + ": " + (tooltip.isEmpty() ? "-" : String.join("; ", tooltip)));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> Ingredients<V> get(IIngredientType<V> type) {
        return (Ingredients<V>) ingredients.get(type);
    }

    private record Ingredients<V>(IIngredientHelper<V> helper, IIngredientRenderer<V> renderer, Map<Object, V> byUid) {
        void add(Collection<V> values) {
            for (V value : values) {
                if (!helper.isValidIngredient(value)) {
                    LOGGER.error("Ignoring invalid ingredient: {}", helper.getErrorInfo(value));
                    continue;
                }
                V normalized = helper.normalizeIngredient(value);
                byUid.put(helper.getUid(normalized, UidContext.Ingredient), normalized);
            }
        }

        void remove(Collection<V> values) {
            for (V value : values) byUid.remove(helper.getUid(value, UidContext.Ingredient));
        }

        void describeAll(List<String> out) {
            byUid.forEach((uid, value) -> out.add("  " + helper.getDisplayName(value) + " [" + uid + "]"));
        }
    }

    private record Shown<V>(Ingredients<V> entry, V value) {
        String name() {
            return entry.helper().getDisplayName(value);
        }

        void render(GuiGraphicsExtractor graphics) {
            entry.renderer().render(graphics, value);
        }

        List<Component> tooltip() {
            // Tooltips always use the normal flag here; JEI passes the advanced flag when the
            // player has advanced tooltips turned on.
            return entry.renderer().getTooltip(value, TooltipFlag.NORMAL);
        }
    }

    private static final class Slot implements IRecipeSlotBuilder {
        private final String role;
        private final int x;
        private final int y;
        private String background = "no background";
        private final List<Shown<?>> shown = new ArrayList<>();

        Slot(String role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "standard background";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output background";
            return this;
        }

        @Override
        public <V> IRecipeSlotBuilder addIngredient(IIngredientType<V> type, V ingredient) {
            shown.add(new Shown<>(get(type), ingredient));
            return this;
        }

        @Override
        public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
            ingredient.items().forEach(item -> addItemStack(new ItemStack(item)));
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            return addIngredient(ITEM_STACK, stack);
        }

        void describe(List<String> out) {
            out.add("  " + role + " slot at " + x + "," + y + " (" + background + "): "
                + String.join(" | ", shown.stream().map(Shown::name).toList()));
            if (shown.isEmpty()) return;
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            // Only the first ingredient of the slot is drawn and used for the hover line; JEI
            // cycles through all of a slot's ingredients while the recipe is shown.
            shown.getFirst().render(graphics);
            for (String line : graphics.lines()) {
                Matcher at = AT.matcher(line);
                out.add("   " + (at.find() ? at.replaceFirst(" at " + (x + Integer.parseInt(at.group(1))) + "," + (y + Integer.parseInt(at.group(2)))) : line));
            }
            out.add("   hover: " + String.join("; ", shown.getFirst().tooltip().stream().map(line -> "\"" + line.getString() + "\"").toList()));
        }
    }

    private static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        private final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addInputSlot(int x, int y) {
            return add(new Slot("input", x, y));
        }

        @Override
        public IRecipeSlotBuilder addOutputSlot(int x, int y) {
            return add(new Slot("output", x, y));
        }

        private Slot add(Slot slot) {
            slots.add(slot);
            return slot;
        }
    }

    private interface Painter {
        void paint(GuiGraphicsExtractor graphics, int x, int y);
    }

    private record Drawable(int width, int height, Painter painter) implements IDrawable {
        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void draw(GuiGraphicsExtractor graphics, int x, int y) {
            painter.paint(graphics, x, y);
        }
    }

    private static final IGuiHelper GUI_HELPER = new IGuiHelper() {
        @Override
        public IDrawable createDrawableItemStack(ItemStack stack) {
            return new Drawable(16, 16, (graphics, x, y) -> graphics.item(stack, x, y));
        }

        @Override
        public IDrawable getRecipeArrow() {
            return new Drawable(24, 17, (graphics, x, y) -> graphics.drawn("recipe arrow", x, y));
        }
    };

    private static final IIngredientHelper<ItemStack> ITEM_HELPER = new IIngredientHelper<>() {
        @Override
        public IIngredientType<ItemStack> getIngredientType() {
            return ITEM_STACK;
        }

        @Override
        public String getDisplayName(ItemStack stack) {
            return stack.getHoverName().getString();
        }

        @Override
        public String getUniqueId(ItemStack stack, UidContext context) {
            // Any component patch makes a distinct id here; JEI adds subtype data to an item's id
            // only when a subtype interpreter is registered for that item, so other component
            // differences share one id.
            return getIdentifier(stack) + (stack.isComponentsPatchEmpty() ? "" : stack.getComponentsPatch().toString());
        }

        @Override
        public Identifier getIdentifier(ItemStack stack) {
            return BuiltInRegistries.ITEM.getKey(stack.getItem());
        }

        @Override
        public ItemStack copyIngredient(ItemStack stack) {
            return stack.copy();
        }

        @Override
        public ItemStack normalizeIngredient(ItemStack stack) {
            return stack.copyWithCount(1);
        }

        @Override
        public boolean isValidIngredient(ItemStack stack) {
            return !stack.isEmpty();
        }

        @Override
        public String getErrorInfo(ItemStack stack) {
            return stack.toString();
        }
    };

    private static final IIngredientRenderer<ItemStack> ITEM_RENDERER = new IIngredientRenderer<>() {
        @Override
        public void render(GuiGraphicsExtractor graphics, ItemStack stack) {
            graphics.item(stack, 0, 0);
        }

        @Override
        public List<Component> getTooltip(ItemStack stack, TooltipFlag flag) {
            return stack.getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, flag);
        }
    };

    private static final IIngredientManager INGREDIENT_MANAGER = new IIngredientManager() {
        @Override
        public <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> added) {
            get(type).add(added);
        }

        @Override
        public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> removed) {
            get(type).remove(removed);
        }

        @Override
        public Collection<ItemStack> getAllItemStacks() {
            return List.copyOf(get(ITEM_STACK).byUid().values());
        }
    };

    private static final IRecipeManager RECIPE_MANAGER = new IRecipeManager() {
        @Override
        public <T> void addRecipes(RecipeType<T> type, List<T> added) {
            recipes.computeIfAbsent(type, key -> new ArrayList<>()).addAll(added);
        }

        @Override
        public <T> void hideRecipes(RecipeType<T> type, Collection<T> hidden) {
            // Hidden recipes are deleted from the list here; JEI keeps them, so that unhideRecipes
            // can show them again.
            recipes.getOrDefault(type, new ArrayList<>()).removeAll(hidden);
        }
    };
}
