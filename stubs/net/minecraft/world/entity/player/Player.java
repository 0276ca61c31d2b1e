// Stand-in for Minecraft's Player, the side-independent part of a player: its name.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;

public abstract class Player {
    private final String name;

    protected Player(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }
}
