/*
 * Full-screen client view of the player's place in the queue, painted by render() over a custom
 * gradient. The payload handler creates it and then writes position and pause changes into its
 * fields, which the next frame picks up. Its one button leaves the queue by closing the stored
 * connection and opening the title screen. Escape does not close it, and it does not pause the
 * game.
 */
package com.cysalin.joinqueue.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;

/**
 * The queue screen shown to the player.
 *
 * The vanilla background rendering is suppressed so the custom gradient
 * drawn in render() stays visible, and isMouseOver() always returns true.
 */
public class QueueScreen extends Screen {

    private int position;
    private int total;
    private String normalMessage;
    private String pausedMessage;
    private boolean paused;
    /** The connection the queue status came on; the play-phase connection does not exist yet. */
    private final Connection connection;

    /**
     * Both messages start as the single status message, so until setPaused sends separate texts,
     * the paused view shows the same text as the normal one.
     */
    public QueueScreen(int position, int total, String message, boolean paused, Connection connection) {
        super(Component.literal("Queue"));
        this.position = position;
        this.total = total;
        this.normalMessage = message;
        this.pausedMessage = message;
        this.paused = paused;
        this.connection = connection;
    }

    @SuppressWarnings("unused")
    public void updateData(int position, int total) {
        this.position = position;
        this.total = total;
    }

    /**
     * Replaces both texts along with the flag, so later frames can switch between them without
     * another status payload.
     */
    public void setPaused(boolean paused, String normalMessage, String pausedMessage) {
        this.paused = paused;
        this.normalMessage = normalMessage;
        this.pausedMessage = pausedMessage;
    }

    /**
     * A normal message that begins with the red formatting code counts as the server-full state
     * and turns the screen red. A null message gives false.
     */
    private boolean isServerFull() {
        return normalMessage != null && normalMessage.startsWith("§c");
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return true;
    }

    // Prevent the blurred texture background from rendering
    @Override protected void renderBlurredBackground(GuiGraphics g) {}
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {}

    @Override
    @SuppressWarnings("unused")
    protected void init() {
        this.addRenderableWidget(
                Button.builder(Component.literal("Back to Main Menu"), btn -> {
                            // The stored connection is closed first, so the server sees the player
                            // leave before the title screen replaces this one. Both steps are
                            // skipped when their target is null.
                            if (this.connection != null) {
                                this.connection.disconnect(Component.literal("Left the queue"));
                            }
                            if (this.minecraft != null) {
                                this.minecraft.setScreen(new TitleScreen());
                            }
                        })
                        .pos(this.width / 2 - 75, this.height / 2 + 75)
                        .size(150, 20)
                        .build()
        );
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Gradient background
        boolean redMode = paused || isServerFull();
        // Red mode covers both the paused and the server-full states. The border and title below
        // still tell them apart, and paused wins when both hold.
        int topColor = redMode ? 0xFF1A0505 : 0xFF050510;
        int botColor = redMode ? 0xFF0A0202 : 0xFF020208;
        g.fillGradient(0, 0, width, height, topColor, botColor);

        int cx = width / 2;
        int cy = height / 2;
        int bw = 280;
        int bh = 150;
        int bx = cx - bw / 2;
        // The 280x150 panel is centred, then raised 10 pixels. On a 480x270 screen, cx=240 and
        // cy=135, so bx=100 and by=50.
        int by = cy - bh / 2 - 10;

        // Panel
        g.fill(bx, by, bx + bw, by + bh, redMode ? 0xCC1E0808 : 0xCC08081E);

        // Border
        int border = paused ? 0xFFCC6600 : isServerFull() ? 0xFFCC2222 : 0xFF4444CC;
        // Four one-pixel fills draw the top, bottom, left and right edges inside the panel bounds.
        g.fill(bx, by, bx + bw, by + 1, border);
        g.fill(bx, by + bh - 1, bx + bw, by + bh, border);
        g.fill(bx, by, bx + 1, by + bh, border);
        g.fill(bx + bw - 1, by, bx + bw, by + bh, border);

        // Title
        String title = paused ? "Server Queue  [PAUSED]" : "Server Queue";
        int titleColor = paused ? 0xFFFF6600 : isServerFull() ? 0xFFFF4444 : 0xFFFFAA00;
        g.drawCenteredString(font, title, cx, by + 10, titleColor);

        // Divider
        g.fill(bx + 10, by + 23, bx + bw - 10, by + 24, redMode ? 0xFF662222 : 0xFF333366);

        // Message (supports \n for multi-line, accepts formatting codes)
        String raw = paused
                ? (pausedMessage != null && !pausedMessage.isEmpty() ? pausedMessage : "The queue is currently paused.")
                : (normalMessage != null && !normalMessage.isEmpty() ? normalMessage : "Please wait, you are in the queue.");
        int msgY = by + 32;
        // Each newline-separated part goes on its own row, moving down by the font height plus 2.
        // Because of this, the info lines below sit lower when the message is longer.
        for (String line : raw.split("\n")) {
            g.drawCenteredString(font, line, cx, msgY, 0xFFCCCCCC);
            msgY += font.lineHeight + 2;
        }

        // People-ahead + Position
        int infoY = msgY + 4;
        // Position is 1-based, so the count ahead is position minus 1, clamped at zero. Position 3
        // gives "2 players ahead of you", and position 1 or 0 gives "You are next!".
        int ahead = Math.max(0, position - 1);
        String aheadText = ahead == 0 ? "You are next!" : ahead + (ahead == 1 ? " player" : " players") + " ahead of you";
        // In red mode this line is grey. Otherwise it is green when the player is next and white
        // when not.
        g.drawCenteredString(font, aheadText, cx, infoY, redMode ? 0xFFAAAAAA : ahead == 0 ? 0xFF55FF55 : 0xFFFFFFFF);
        g.drawCenteredString(font, "Position: " + position + " / " + total, cx, infoY + 14, 0xFF888888);

        // Footer
        g.drawCenteredString(font, "Do not close the game.", cx, infoY + 28, 0xFF555566);

        // Called last, so the widgets it draws, including the button, appear over the panel.
        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false stops Escape from closing the screen while the player is still queued.
     */
    @Override
    public boolean shouldCloseOnEsc() { return false; }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
