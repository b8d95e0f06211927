// Stand-in for Minecraft's Connection: the wire between a server listener and a stand-in client; payloads cross it as bytes.
package net.minecraft.network;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Registration;

public class Connection {
    public final String name;
    public final Minecraft client;
    public final ServerConfigurationPacketListenerImpl listener;
    private final MinecraftServer server;
    private volatile boolean connected = true;
    private boolean inGame;
    /** A silent client stops answering keep-alives. */
    public volatile boolean silent;

    public Connection(MinecraftServer server, GameProfile profile) {
        this.server = server;
        this.name = profile.getName();
        this.client = new Minecraft(this);
        this.listener = new ServerConfigurationPacketListenerImpl(this, profile);
    }

    public boolean isConnected() {
        return connected;
    }

    /** Encodes the payload with the sending side's codec, decodes it with the client's and hands it to the client's handler. */
    public void send(CustomPacketPayload payload) {
        if (!connected) return;
        ResourceLocation id = payload.type().id();
        Registration<CustomPacketPayload> out = lookup(ModLoader.SERVER_PAYLOADS, id, "sending");
        Registration<CustomPacketPayload> in = lookup(ModLoader.CLIENT_PAYLOADS, id, "receiving");
        ByteBuf wire = Unpooled.buffer();
        out.codec().encode(wire, payload);
        CustomPacketPayload received = in.codec().decode(wire);
        System.out.println(name + " <- " + id + " " + received);
        IPayloadContext context = new IPayloadContext() {
            @Override
            public void enqueueWork(Runnable work) {
                // Runs the work at once on the caller's thread, whereas NeoForge queues it for the
                // receiving side's main thread.
                work.run();
            }

            @Override
            public Connection connection() {
                return Connection.this;
            }
        };
        // The client's handler runs synchronously inside send, on the sender's thread, not later
        // on the client as over a real network.
        client.runAs(() -> in.handler().handle(received, context));
    }

    @SuppressWarnings("unchecked")
    private static Registration<CustomPacketPayload> lookup(Map<ResourceLocation, Registration<?>> table,
                                                            ResourceLocation id, String side) {
        Registration<?> registration = table.get(id);
        if (registration == null) throw new IllegalStateException("Payload " + id + " is not registered on the " + side + " side");
        return (Registration<CustomPacketPayload>) registration;
    }

    public void sendKeepAlive(long id) {
        // The answer comes back at once within this call, not later over the network as in
        // Minecraft.
        if (!silent) listener.handleKeepAlive(id);
    }

    /** Ends the configuration phase: the player is in game. */
    public void joinGame() {
        inGame = true;
        server.getPlayerList().placeNewPlayer(name);
        System.out.println(name + " joined the game");
    }

    /** Closes the connection from either end; a player in game leaves it. */
    public void disconnect(Component reason) {
        if (!connected) return;
        connected = false;
        server.connections.remove(this);
        System.out.println(name + " lost connection: " + reason.getString());
        if (inGame) {
            server.getPlayerList().remove(name);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent());
            System.out.println(name + " left the game");
        }
    }
}
