// Stand-in for FML's mod loading: finds mods by META-INF/neoforge.mods.toml on the class path, builds them with a mod bus and fires the loading events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Registration;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final List<String> LOADER_ANNOTATIONS =
            List.of("Lnet/neoforged/fml/common/Mod;", "Lnet/neoforged/fml/common/EventBusSubscriber;");
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    /** Payloads registered by the server side, and by the clients. */
    public static final Map<ResourceLocation, Registration<?>> SERVER_PAYLOADS = new HashMap<>();
    public static final Map<ResourceLocation, Registration<?>> CLIENT_PAYLOADS = new HashMap<>();
    private static boolean loaded;

    private ModLoader() {}

    /** The mixin configs that the mods name under [[mixins]]. */
    public static List<String> mixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL toml : Collections.list(ClassLoader.getSystemResources(MODS_TOML))) {
            boolean inMixins = false;
            try (InputStream in = toml.openStream()) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    line = line.strip();
                    // The toml is read as lines, not parsed: a config value is taken from its
                    // first to its last quote, where FML parses the file as TOML.
                    if (line.startsWith("[")) inMixins = line.equals("[[mixins]]");
                    else if (inMixins && line.startsWith("config")) configs.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                }
            }
        }
        return configs;
    }

    /**
     * Loads the mods once for the side given: builds each @Mod class with its mod bus, registers the
     * @EventBusSubscriber classes meant for that side, then fires registration and payload registration.
     * A dedicated server registers payloads for its side and then, as Dist.CLIENT, for the stand-in clients.
     */
    public static synchronized void load(Dist dist) throws Exception {
        if (loaded) return;
        loaded = true;
        FMLEnvironment.dist = dist;
        for (URL toml : Collections.list(ClassLoader.getSystemResources(MODS_TOML))) {
            IEventBus modBus = BusBuilder.builder().build();
            MOD_BUSES.add(modBus);
            for (String name : annotatedClasses(toml.toURI())) {
                Class<?> type = Class.forName(name);
                // A @Mod class needs a public constructor taking only IEventBus here; FML also
                // accepts ModContainer and Dist parameters.
                if (type.isAnnotationPresent(Mod.class)) type.getConstructor(IEventBus.class).newInstance(modBus);
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && List.of(subscriber.value()).contains(dist)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                }
            }
        }
        postEvent(new RegisterEvent());
        postEvent(new RegisterPayloadHandlersEvent(SERVER_PAYLOADS));
        if (dist == Dist.DEDICATED_SERVER) {
            FMLEnvironment.dist = Dist.CLIENT;
            postEvent(new RegisterPayloadHandlersEvent(CLIENT_PAYLOADS));
            FMLEnvironment.dist = dist;
        } else {
            CLIENT_PAYLOADS.putAll(SERVER_PAYLOADS);
        }
    }

    public static <T extends Event> T postEvent(T event) {
        for (IEventBus bus : MOD_BUSES) bus.post(event);
        return event;
    }

    /** The classes beside the toml that carry a loader annotation, read from their bytes so that no class is loaded to look. */
    private static List<String> annotatedClasses(URI toml) throws IOException {
        FileSystem jar = toml.getScheme().equals("jar") ? FileSystems.newFileSystem(toml, Map.of()) : null;
        List<String> names = new ArrayList<>();
        Path root = Path.of(toml).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        String name = reader.getClassName().replace('/', '.');
                        if (LOADER_ANNOTATIONS.contains(descriptor) && !names.contains(name)) names.add(name);
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            }
        } finally {
            if (jar != null) jar.close();
        }
        return names;
    }
}
