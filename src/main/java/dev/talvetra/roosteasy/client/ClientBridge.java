package dev.talvetra.roosteasy.client;

import dev.talvetra.roosteasy.Generator;
import dev.talvetra.roosteasy.RecNetwork;
import dev.talvetra.roosteasy.RoostEasyChickens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Client side of RecNetwork's payloads, reached by reflection so that the server never links
 * client classes.
 */
public final class ClientBridge {
    private ClientBridge() {
    }

    public static void openEditor(byte[] compressedJson, String message) throws Exception {
        Minecraft.getInstance().setScreen(new EditorScreen(RecNetwork.gunzip(compressedJson), message));
    }

    public static void applyTextureSync(String name, byte[] bytes) throws Exception {
        Generator.storeTexture(RoostEasyChickens.ROOT, name, bytes, Generator.MAX_SYNC_TEXTURE_BYTES);
    }

    public static void applyConfigSync(byte[] compressedJson) throws Exception {
        String json = RecNetwork.gunzip(compressedJson);
        Generator.writeConfig(RoostEasyChickens.ROOT, json);
        Generator.generate(RoostEasyChickens.ROOT, Generator.SideMode.CLIENT);
        if (Minecraft.getInstance().screen instanceof EditorScreen editor) {
            editor.replaceFromServer(json);
        }
    }

    public static void showResult(boolean ok, String message) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof EditorScreen editor) {
            editor.applyServerResult(ok, message);
        } else if (minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.literal(RoostEasyChickens.PREFIX + message), false);
        }
    }
}
