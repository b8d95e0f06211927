// Stand-in for NeoForge's IPayloadContext: runs a handler's work for the receiving client and names the connection it came on.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.Connection;

public interface IPayloadContext {
    void enqueueWork(Runnable work);

    Connection connection();
}
