// Stand-in for Minecraft's BlockTags (stubs/): block tag contents, bound by Bootstrap for vanilla tags and read
// from data/<ns>/tags/block/<path>.json on the classpath for others (values resolved through BuiltInRegistries.BLOCK).
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> FENCES = create("fences");
    public static final TagKey<Block> WALLS = create("walls");

    private static final Map<TagKey<Block>, Set<Block>> BOUND = new HashMap<>();
    private static final Map<ResourceLocation, List<String>> FILE_ENTRIES = new HashMap<>();
    private static final Pattern VALUES = Pattern.compile("\"values\"\\s*:\\s*\\[(.*?)]", Pattern.DOTALL);
    private static final Pattern ENTRY = Pattern.compile("\\{[^}]*?\"id\"\\s*:\\s*\"([^\"]*)\"[^}]*}|\"([^\"]*)\"");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }

    public static void bind(TagKey<Block> tag, Block block) {
        BOUND.computeIfAbsent(tag, t -> new HashSet<>()).add(block);
    }

    public static boolean contains(TagKey<Block> tag, Block block) {
        // Minecraft has no such lookup and binds tags once when data packs load; here a tag counts
        // both code-bound blocks and its JSON file, which is read lazily and cached.
        return BOUND.getOrDefault(tag, Set.of()).contains(block) || fileContains(tag.location(), block, new HashSet<>());
    }

    private static boolean fileContains(ResourceLocation tag, Block block, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) return false;
        for (String id : FILE_ENTRIES.computeIfAbsent(tag, BlockTags::readEntries)) {
            if (id.startsWith("#")) {
                ResourceLocation ref = ResourceLocation.parse(id.substring(1));
                if (BOUND.getOrDefault(TagKey.create(Registries.BLOCK, ref), Set.of()).contains(block) || fileContains(ref, block, seen)) return true;
            } else if (BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)) == block) {
                return true; // ids resolve on each lookup, so blocks registered later still count
            }
        }
        return false;
    }

    private static List<String> readEntries(ResourceLocation tag) {
        String path = "data/" + tag.getNamespace() + "/tags/block/" + tag.getPath() + ".json";
        List<String> ids = new ArrayList<>();
        // Reads only the first matching classpath file and ignores "replace" and the "required"
        // flag of object entries, where Minecraft merges the tag files of every data pack.
        try (InputStream in = BlockTags.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return ids;
            Matcher values = VALUES.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!values.find()) return ids;
            Matcher entry = ENTRY.matcher(values.group(1));
            while (entry.find()) ids.add(entry.group(1) != null ? entry.group(1) : entry.group(2));
            return ids;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
