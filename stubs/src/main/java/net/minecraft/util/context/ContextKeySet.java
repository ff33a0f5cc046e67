// Stand-in for Minecraft's net.minecraft.util.context.ContextKeySet: the parameters a loot context
// kind requires.
package net.minecraft.util.context;

import java.util.Set;

public record ContextKeySet(Set<ContextKey<?>> required) {
}
