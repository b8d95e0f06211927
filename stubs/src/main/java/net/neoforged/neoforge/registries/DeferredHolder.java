// Stand-in for NeoForge's DeferredHolder: a registry entry, readable once registration has run.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> {
    private final Registry<R> registry;
    private final ResourceLocation id;

    DeferredHolder(Registry<R> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        R value = registry.get(id);
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + id);
        return (T) value;
    }
}
