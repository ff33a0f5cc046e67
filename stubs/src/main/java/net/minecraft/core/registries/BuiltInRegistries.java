// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the game's static registries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(Identifier.withDefaultNamespace("air"), Registries.ITEM);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE);

    static {
        DataComponents.bootstrap();
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }

    public static Registry<?> byKey(Identifier registryId) {
        if (registryId.equals(Registries.ITEM.identifier()))
            return ITEM;
        // Any id other than the item and data component type registries gives null, since this
        // stub holds only those two, unlike Minecraft's full set.
        return registryId.equals(Registries.DATA_COMPONENT_TYPE.identifier()) ? DATA_COMPONENT_TYPE : null;
    }
}
