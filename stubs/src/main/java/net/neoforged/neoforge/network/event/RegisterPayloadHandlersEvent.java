// Stand-in for NeoForge's RegisterPayloadHandlersEvent: hands out registrars that fill the payload table of the side being loaded.
package net.neoforged.neoforge.network.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    private final Map<ResourceLocation, PayloadRegistrar.Registration<?>> table;

    public RegisterPayloadHandlersEvent(Map<ResourceLocation, PayloadRegistrar.Registration<?>> table) {
        this.table = table;
    }

    public PayloadRegistrar registrar(String network) {
        // The argument is ignored here; NeoForge uses it as the payloads' version.
        return new PayloadRegistrar(table);
    }
}
