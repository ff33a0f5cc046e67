// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment: the dist chosen at launch.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        if (dist == null) {
            throw new IllegalStateException("The dist has not been set by the launcher");
        }
        return dist;
    }

    public static void setDist(Dist value) {
        dist = value;
    }
}
