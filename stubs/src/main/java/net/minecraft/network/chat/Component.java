// Stand-in for Minecraft's chat Component: literal or translatable text.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class Component {
    private final ComponentContents contents;

    private Component(ComponentContents contents) {
        this.contents = contents;
    }

    public static Component literal(String text) {
        return new Component(new PlainTextContents(text));
    }

    public static Component translatable(String key) {
        return new Component(new TranslatableContents(key));
    }

    public ComponentContents getContents() {
        return contents;
    }

    /**
     * Components here have no siblings or styles, whereas Minecraft's getString also appends the
     * text of siblings.
     */
    public String getString() {
        return contents.text();
    }
}
