// Stand-in for NeoForge's PacketDistributor and the connection between the one client and the server:
// each payload is encoded with its registered codec, queued, and decoded and handled on the other side
// when the main thread works off the queue (flush), as the game does each tick.
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static final Queue<Runnable> QUEUE = new ArrayDeque<>();

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        LocalPlayer client = Minecraft.getInstance().player;
        if (client == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        send(payload, client.serverPlayer(), false);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        LocalPlayer client = Minecraft.getInstance().player;
        // Only the player connected to this client has a client to receive it.
        if (client != null && client.serverPlayer() == player) {
            send(payload, client, true);
        }
    }

    /** Handles every queued packet, and those their handlers send, in order. */
    public static void flush() {
        Runnable task;
        while ((task = QUEUE.poll()) != null) {
            task.run();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void send(CustomPacketPayload payload, Player receiver, boolean toClient) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.registration(payload.type().id(), toClient);
        FriendlyByteBuf out = new FriendlyByteBuf();
        registration.codec().encode(out, payload);
        byte[] wire = out.array();
        QUEUE.add(() -> {
            System.out.println("[network] " + (toClient ? "to client: " : "to server: ") + payload.type().id() + " (" + wire.length + " bytes)");
            Object decoded;
            try {
                decoded = registration.codec().decode(new FriendlyByteBuf(wire));
            } catch (RuntimeException e) {
                // The game drops the connection on a packet it cannot decode.
                System.out.println("[network] disconnected: " + e.getMessage());
                return;
            }
            registration.handler().handle(decoded, () -> receiver);
        });
    }
}
