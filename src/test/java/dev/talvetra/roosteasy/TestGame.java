package dev.talvetra.roosteasy;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import host.HostExample;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** The tests' game folder (RoostEasyChickens.ROOT, under target/) and what a player sees in it. */
final class TestGame {
    static final Path ROOT = RoostEasyChickens.ROOT;
    static final String ROOST_CONFIG = "config/roostultimate/chicken_config_v7.json";
    static final String CHICKENS = "config/roost_easy_chickens/chickens.json";
    static ServerPlayer player;

    private TestGame() {
    }

    /** Empties the game folder, then writes a Roost config holding c_white and c_iron, and the given chickens.json. */
    static void reset(String chickensJson) throws IOException {
        for (String dir : new String[]{"config", "kubejs"}) {
            if (Files.exists(ROOT.resolve(dir))) {
                try (Stream<Path> files = Files.walk(ROOT.resolve(dir))) {
                    for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
                }
            }
        }
        write(ROOST_CONFIG, "[{\"ChickenName\":\"White\",\"id\":\"c_white\",\"itemtexture\":\"c_white\",\"mobtexture\":\"c_white\",\"dropitem\":\"minecraft:egg\",\"tier\":1},"
            + "{\"ChickenName\":\"Iron\",\"id\":\"c_iron\",\"itemtexture\":\"c_iron\",\"mobtexture\":\"c_iron\",\"dropitem\":\"minecraft:iron_ingot\",\"tier\":3}]");
        if (chickensJson != null) write(CHICKENS, chickensJson);
    }

    /** A v2 config of the given chicken objects. */
    static String config(String... chickens) {
        return "{\"version\":2,\"chickens\":[" + String.join(",", chickens) + "]}";
    }

    /** A chicken taking its texture from c_white, plus any extra "key":value pairs. */
    static String chicken(String id, int tier, String extra) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + id + " chicken\",\"tier\":" + tier
            + ",\"output\":\"minecraft:egg\",\"texture\":{\"from\":\"c_white\"}" + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    static void write(String path, String text) throws IOException {
        Files.createDirectories(ROOT.resolve(path).getParent());
        Files.writeString(ROOT.resolve(path), text, StandardCharsets.UTF_8);
    }

    static String read(String path) throws IOException {
        return Files.readString(ROOT.resolve(path), StandardCharsets.UTF_8);
    }

    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /** Every text the open screen draws, as one string. */
    static String screenText() {
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(Minecraft.WIDTH, Minecraft.HEIGHT, BufferedImage.TYPE_INT_ARGB));
        Minecraft.getInstance().screen.render(graphics, 0, 0, 0f);
        return String.join("\n", graphics.texts());
    }

    static Button button(String label) {
        return (Button) widget(label, Button.class);
    }

    static EditBox box(String label) {
        return (EditBox) widget(label, EditBox.class);
    }

    /** Presses a button, then lets client and server handle what it sent. */
    static void press(String label) {
        button(label).onPress();
        PacketDistributor.flush();
    }

    private static AbstractWidget widget(String label, Class<?> type) {
        for (AbstractWidget w : Minecraft.getInstance().screen.children()) {
            if (type.isInstance(w) && w.getMessage().getString().equals(label)) return w;
        }
        throw new AssertionError("No " + type.getSimpleName() + " '" + label + "' on screen");
    }

    static String chat() {
        return String.join("\n", Minecraft.getInstance().player.chat());
    }

    /** Boots the mod and connects a player with this permission level, as the host example does. */
    static ServerPlayer launch(int permissionLevel) {
        return player = HostExample.launch(permissionLevel);
    }

    /** Runs a command as that player, as the host example does. */
    static void run(String command) {
        HostExample.run(player, command);
    }
}
