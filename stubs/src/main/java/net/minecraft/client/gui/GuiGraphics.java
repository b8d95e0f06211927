// Stand-in for Minecraft's GuiGraphics: paints fills, gradients and centred text into a java.awt image at GUI scale.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    private final Graphics2D graphics;
    /** The texts drawn, formatting codes left out, in drawing order. */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphics(BufferedImage image, int scale) {
        graphics = image.createGraphics();
        graphics.scale(scale, scale);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        // Reversed corners give a negative size and paint nothing here, whereas Minecraft swaps
        // them.
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        graphics.setPaint(new GradientPaint(x1, y1, new Color(colorFrom, true), x1, y2, new Color(colorTo, true)));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        // Formatting codes are dropped here rather than applied as Minecraft would.
        String plain = text.replaceAll("§.", "");
        texts.add(plain);
        graphics.setFont(font.awtFont);
        graphics.setColor(new Color(color, true));
        int width = graphics.getFontMetrics().stringWidth(plain);
        graphics.drawString(plain, x - width / 2, y + graphics.getFontMetrics().getAscent());
    }
}
