// Stand-in for Minecraft's ServerConfigurationPacketListener: the server side of a connection in the configuration phase.
package net.minecraft.network.protocol.configuration;

public interface ServerConfigurationPacketListener {}
