// Stand-in for Minecraft's TicketType: a kind of chunk ticket; timeout 0 keeps a ticket until it is removed.
package net.minecraft.server.level;

public record TicketType(long timeout, boolean persist, TicketUse use) {

    public enum TicketUse { LOADING_AND_SIMULATION }
}
