/*
 * Mixin into the server's common packet listener that swaps the 15000 ms constant in its
 * keep-alive and closed-connection checks for 120000 ms, letting connections stay idle eight times
 * longer.
 */
package com.cysalin.joinqueue.mixin;

import net.minecraft.server.network.ServerCommonPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class ConnectionTimeoutMixin {

    /**
     * With require = 0, loading goes on without error if keepConnectionAlive has no 15000L
     * constant to match, and the original value is ignored.
     */
    @ModifyConstant(method = "keepConnectionAlive", constant = @Constant(longValue = 15000L), require = 0)
    private long extendKeepAliveTimeout(long original) { return 120_000L; }

    /**
     * The same 120000 ms is used here so that both timeout checks stay in step.
     */
    @ModifyConstant(method = "checkIfClosed", constant = @Constant(longValue = 15000L), require = 0)
    private long extendClosedCheckTimeout(long original) { return 120_000L; }
}
