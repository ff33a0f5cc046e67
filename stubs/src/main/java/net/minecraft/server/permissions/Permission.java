// Stand-in for Minecraft's net.minecraft.server.permissions.Permission: a permission granted from a
// command permission level upwards.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
