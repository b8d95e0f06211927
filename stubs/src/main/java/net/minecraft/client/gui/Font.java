// Stand-in for Minecraft's Font: the line height, and the java.awt font the stand-in draws text with.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
}
