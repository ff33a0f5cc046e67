// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionSet: what a command source at
// a given permission level (0 player .. 4 owner/console) may do.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
