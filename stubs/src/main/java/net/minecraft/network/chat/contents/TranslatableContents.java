// Stand-in for Minecraft's TranslatableContents: a translation key, shown through the stand-in's language table.
package net.minecraft.network.chat.contents;

import java.util.Map;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key) implements ComponentContents {
    private static final Map<String, String> LANGUAGE =
            Map.of("multiplayer.disconnect.server_full", "The server is full!");

    public String getKey() {
        return key;
    }

    @Override
    public String text() {
        return LANGUAGE.getOrDefault(key, key);
    }
}
