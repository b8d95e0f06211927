// Stand-in for NeoForge's PlayerEvent: PlayerLoggedOutEvent is fired on the game bus when a player leaves the game.
package net.neoforged.neoforge.event.entity.player;

import net.neoforged.bus.api.Event;

public abstract class PlayerEvent extends Event {

    /**
     * This carries no player here, unlike NeoForge's, which gives getEntity.
     */
    public static class PlayerLoggedOutEvent extends PlayerEvent {}
}
