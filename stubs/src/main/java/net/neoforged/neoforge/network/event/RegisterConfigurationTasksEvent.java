// Stand-in for NeoForge's RegisterConfigurationTasksEvent: fired on the mod bus for each connecting player to gather configuration tasks.
package net.neoforged.neoforge.network.event;

import java.util.function.Consumer;

import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.bus.api.Event;

public class RegisterConfigurationTasksEvent extends Event {
    private final ServerConfigurationPacketListener listener;
    private final Consumer<ConfigurationTask> tasks;

    public RegisterConfigurationTasksEvent(ServerConfigurationPacketListener listener, Consumer<ConfigurationTask> tasks) {
        this.listener = listener;
        this.tasks = tasks;
    }

    public ServerConfigurationPacketListener getListener() {
        return listener;
    }

    public void register(ConfigurationTask task) {
        tasks.accept(task);
    }
}
