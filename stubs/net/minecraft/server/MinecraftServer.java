// Stand-in for Minecraft's MinecraftServer (stubs/): an overworld, nether and end level, the command dispatcher,
// and a tick that ticks every level.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();

    public MinecraftServer() {
        Bootstrap.bootStrap();
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Commands getCommands() { return commands; }
    /**
     * Returns one shared static RegistryAccess, whereas a real server returns its own loaded
     * registries, including data-pack entries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, overworld(), null, 4); }

    public void tick() {
        for (ServerLevel level : levels.values()) level.tick();
    }
}
