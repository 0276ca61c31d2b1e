// Stand-in for Minecraft's registry of one kind of thing: here only the registered ids.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry {
    private final Set<ResourceLocation> keys = new LinkedHashSet<>();

    public void register(ResourceLocation id) {
        keys.add(id);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(keys);
    }

    public boolean containsKey(ResourceLocation id) {
        return keys.contains(id);
    }
}
