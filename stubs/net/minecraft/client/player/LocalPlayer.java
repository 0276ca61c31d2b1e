// Stand-in for Minecraft's LocalPlayer: the client's own player, connected to its ServerPlayer, with its chat.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;
    private final List<String> chat = new ArrayList<>();

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.getName().getString());
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public List<String> chat() {
        return chat;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        // actionBar is ignored here; the game shows such messages above the hotbar, not in chat.
        chat.add(message.getString());
        System.out.println("[CHAT] " + message.getString());
    }
}
