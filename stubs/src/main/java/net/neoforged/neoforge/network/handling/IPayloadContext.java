// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: where a payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Queues the task onto the receiving side's main thread (handlers run on the network thread). */
    void enqueueWork(Runnable task);

    /** On the server the sending ServerPlayer, on the client the LocalPlayer. */
    Player player();
}
