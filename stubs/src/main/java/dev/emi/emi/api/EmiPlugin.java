// Stand-in for EMI's dev.emi.emi.api.EmiPlugin: the callback EMI makes on a plugin.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
