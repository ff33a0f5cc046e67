// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller: the stand-in host does not
// profile, so reload listeners get the inactive profiler.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
