// Stand-in for NeoForge's mod loader (stubs/): constructs @Mod classes with their mod bus and posts the loading events.
package net.neoforged.fml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB);
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private static Dist dist;

    static {
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private ModLoader() {
    }

    /**
     * Loads the given mod classes once per JVM: a later call only loads mod ids not loaded yet
     * (and must use the same dist); classes of ids already loaded are skipped.
     */
    public static synchronized void load(Dist side, Class<?>... modClasses) {
        if (dist != null && dist != side) {
            throw new IllegalStateException("Already loaded for " + dist);
        }
        dist = side;
        Bootstrap.bootStrap();
        Map<String, ModContainer> fresh = new LinkedHashMap<>();
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) {
                throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
            }
            if (!Arrays.asList(mod.dist()).contains(side) || MODS.containsKey(mod.value()) && !fresh.containsKey(mod.value())) {
                continue;
            }
            ModContainer container = fresh.computeIfAbsent(mod.value(), id -> {
                ModList.get().add(id);
                return new ModContainer(id, BusBuilder.builder().markerType(IModBusEvent.class).build());
            });
            construct(modClass, container);
        }
        MODS.putAll(fresh);
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            // RegisterEvent is posted only for the five registries in REGISTRY_ORDER, each to
            // every new mod bus in turn; NeoForge fires it for every registry.
            post(fresh, new RegisterEvent(key, BuiltInRegistries.byKey(key)));
        }
        // Setup events such as FMLCommonSetupEvent are never posted here, unlike in NeoForge.
        post(fresh, new RegisterPayloadHandlersEvent());
        if (side == Dist.CLIENT) {
            post(fresh, new EntityRenderersEvent.RegisterRenderers());
            post(fresh, new RegisterMenuScreensEvent());
            post(fresh, new RegisterKeyMappingsEvent());
        }
    }

    private static void post(Map<String, ModContainer> mods, Event event) {
        for (ModContainer mod : mods.values()) {
            mod.getEventBus().post(event);
        }
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        IEventBus bus = container.getEventBus();
        try {
            // The first declared constructor, of any access, whose parameters are all IEventBus,
            // ModContainer or Dist is used; NeoForge requires the mod class to have exactly one
            // public constructor.
            for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                Object[] args = new Object[types.length];
                boolean usable = true;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == IEventBus.class) {
                        args[i] = bus;
                    } else if (types[i] == ModContainer.class) {
                        args[i] = container;
                    } else if (types[i] == Dist.class) {
                        args[i] = dist;
                    } else {
                        usable = false;
                    }
                }
                if (usable) {
                    constructor.setAccessible(true);
                    constructor.newInstance(args);
                    return;
                }
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing mod " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modClass.getName(), e);
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking IEventBus/ModContainer/Dist");
    }
}
