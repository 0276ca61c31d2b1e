// Stand-in for Minecraft's BuiltInRegistries: the item registry, filled by whoever runs the host.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;

public final class BuiltInRegistries {
    public static final Registry ITEM = new Registry();

    private BuiltInRegistries() {
    }
}
