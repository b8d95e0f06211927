// Stand-in for Minecraft's ComponentContents: what a chat component holds.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text shown for these contents. */
    String text();
}
