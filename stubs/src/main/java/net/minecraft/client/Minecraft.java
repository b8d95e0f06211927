// Stand-in for Minecraft's client: one per stand-in player, with its open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.Connection;

public class Minecraft {
    /** GUI size of the stand-in client's window. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft current;

    public Screen screen;
    public final Font font = new Font();
    private final String name;

    public Minecraft(Connection connection) {
        this.name = connection.name;
    }

    /** The client whose payload or click is being handled. */
    public static Minecraft getInstance() {
        // Null outside runAs here; the real client is one lasting instance.
        return current;
    }

    /** Runs work as this client, so that getInstance() answers it. */
    public void runAs(Runnable work) {
        Minecraft previous = current;
        current = this;
        try {
            work.run();
        } finally {
            current = previous;
        }
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        System.out.println(name + " screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }
}
