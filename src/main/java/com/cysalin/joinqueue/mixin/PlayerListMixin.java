package com.cysalin.joinqueue.mixin;

import com.cysalin.joinqueue.QueueConfig;
import com.cysalin.joinqueue.server.ServerQueueManager;
import com.mojang.authlib.GameProfile;

import java.net.SocketAddress;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts server-full rejections at login.
 *
 * Target: PlayerList.canPlayerLogin() — returns a non-null Component when the login
 * is rejected. When the rejection is the "server full" message, null is returned
 * instead so the player is let through (to be queued).
 */
@Mixin(PlayerList.class)
public class PlayerListMixin {

    /**
     * Runs at RETURN so vanilla has already chosen its answer; this only ever turns a rejection
     * into an acceptance, never the reverse.
     */
    @Inject(method = "canPlayerLogin(Ljava/net/SocketAddress;Lcom/mojang/authlib/GameProfile;)Lnet/minecraft/network/chat/Component;",
            at = @At("RETURN"),
            cancellable = true)
    private void joinqueue$interceptServerFull(
            SocketAddress address,
            GameProfile profile,
            CallbackInfoReturnable<Component> cir) {

        // With the master switch off, vanilla behaviour is kept untouched, including the normal
        // server-full kick.
        if (!QueueConfig.masterSwitch) return;

        Component result = cir.getReturnValue();
        if (result == null) return; // login was accepted, nothing to do

        // Check if the rejection is specifically a "server full" message.
        // multiplayer.disconnect.server_full is the vanilla key used for this.
        if (!(result.getContents() instanceof TranslatableContents tc)) return;
        // Only the server-full key is matched, so bans, whitelist and other rejections still reach
        // the player unchanged.
        if (!tc.getKey().equals("multiplayer.disconnect.server_full")) return;

        // Server is full AND joinqueue is active — intercept.
        String name = profile.getName();

        // Staff are always let through.
        if (QueueConfig.isStaff(name)) {
            // Returning null accepts the login even when the queue itself is at its limit.
            cir.setReturnValue(null);
            return;
        }

        // For regular/VIP players: only intercept if queue has room.
        int maxQueue = QueueConfig.maxQueueSize;
        // A limit of zero or below means the queue has no limit. With a limit of 50 and 49
        // waiting, the player is let in; at 50 the kick stands.
        if (maxQueue <= 0 || ServerQueueManager.getQueueSize() < maxQueue) {
            cir.setReturnValue(null); // allow them to queue
        }
        // If queue is full: leave result as-is → kick screen shown.
    }
}
