// Stand-in for NeoForge's IPayloadContext: runs a handler's work for the receiving client.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    void enqueueWork(Runnable work);
}
