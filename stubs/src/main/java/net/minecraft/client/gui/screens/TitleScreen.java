// Stand-in for Minecraft's TitleScreen: the main menu, drawn as its title.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title.getString(), width / 2, height / 4, 0xFFFFFFFF);
    }
}
