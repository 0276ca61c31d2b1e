// Stand-in for Minecraft's ServerPlayer: a connected player on the server, with its permission level.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    /** Shown in the chat of this player's client, when that client is connected here. */
    public void sendSystemMessage(Component message) {
        LocalPlayer client = Minecraft.getInstance().player;
        if (client != null && client.serverPlayer() == this) {
            client.displayClientMessage(message, false);
        }
    }
}
