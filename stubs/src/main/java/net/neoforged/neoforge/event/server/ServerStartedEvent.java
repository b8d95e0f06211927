// Stand-in for NeoForge's ServerStartedEvent: fired on the game bus once the server has started.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/**
 * This has no getServer here, unlike NeoForge's, which gives the server.
 */
public class ServerStartedEvent extends Event {}
