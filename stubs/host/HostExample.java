// Stand-in for what NeoForge and the game do for this mod, and the host example that drives it:
// construct the mod with its bus, post its events, start the server with one player connected to
// the client, run each program argument as that player's command and save an open screen as screen.png.
package host;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import dev.talvetra.roosteasy.Events;
import dev.talvetra.roosteasy.RoostEasyChickens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class HostExample {
    private static final String[] ITEMS = {"minecraft:egg", "minecraft:feather", "minecraft:iron_ingot",
        "minecraft:gold_ingot", "minecraft:diamond", "minecraft:string", "minecraft:bone", "minecraft:gunpowder"};
    private static boolean gameStarted;

    private HostExample() {
    }

    /** Loads the mod, starts a server and connects one player with the given permission level; returns that player. */
    public static ServerPlayer launch(int permissionLevel) {
        IEventBus modBus = BusBuilder.builder().build();
        new RoostEasyChickens(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        if (!gameStarted) {
            // Done once per game: the game bus and the registries outlive a server.
            Language.load(RoostEasyChickens.MOD_ID);
            NeoForge.EVENT_BUS.register(Events.class);
            for (String item : ITEMS) {
                BuiltInRegistries.ITEM.register(ResourceLocation.parse(item));
            }
            gameStarted = true;
        }
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, "Steve", permissionLevel);
        Minecraft.getInstance().setScreen(null);
        Minecraft.getInstance().player = new LocalPlayer(player);
        server.getPlayerList().placeNewPlayer(player);
        PacketDistributor.flush();
        return player;
    }

    /** Runs a command as the player, then handles every packet it sent. */
    public static void run(ServerPlayer player, String command) {
        player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        PacketDistributor.flush();
    }

    private static BufferedImage draw(Screen screen) {
        BufferedImage image = new BufferedImage(screen.width, screen.height, BufferedImage.TYPE_INT_ARGB);
        screen.render(new GuiGraphics(image), 0, 0, 0f);
        return image;
    }

    /** The player's permission level is 4 (operator) unless -Dpermission=N says otherwise. */
    public static void main(String[] args) throws Exception {
        ServerPlayer player = launch(Integer.getInteger("permission", 4));
        for (String command : args) {
            System.out.println("> /" + command);
            run(player, command);
        }
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            ImageIO.write(draw(screen), "png", new File("screen.png"));
            System.out.println("Open screen '" + screen.getTitle().getString() + "' written to screen.png");
        }
    }
}
