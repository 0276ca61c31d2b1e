package dev.talvetra.roosteasy;

import static dev.talvetra.roosteasy.TestGame.box;
import static dev.talvetra.roosteasy.TestGame.chicken;
import static dev.talvetra.roosteasy.TestGame.config;
import static dev.talvetra.roosteasy.TestGame.press;
import static dev.talvetra.roosteasy.TestGame.screenText;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.talvetra.roosteasy.client.EditorScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.neoforged.neoforge.network.PacketDistributor;

/** The editor, pressed and typed as a player would, through the payloads as the program joins them. */
class EditorTest {
    private static void openEditor(String... chickens) throws Exception {
        TestGame.reset(config(chickens));
        TestGame.launch(4);
        TestGame.run("rec editor");
    }

    /** The status line, the last text drawn, starts with the expected text. */
    private static void assertStatus(String expected) {
        String text = screenText();
        assertTrue(text.substring(text.lastIndexOf('\n') + 1).startsWith(expected), text);
    }

    @Test
    void browsesPagesOfEightAndFillsTheFormOfTheSelectedChicken() throws Exception {
        String[] chickens = new String[10];
        for (int i = 0; i < 10; i++) chickens[i] = chicken("c" + i, i % 9 + 1, i == 3 ? "\"enabled\": false" : "");
        openEditor(chickens);
        String text = screenText();
        assertTrue(text.contains("▶ c0 chicken [T1]\nc1 chicken [T2]"), text);
        assertTrue(text.contains("c3 chicken [T4] [OFF]") && text.contains("c7 chicken [T8]") && !text.contains("c8 chicken"), text);
        press(">");
        assertTrue(screenText().contains("c9 chicken [T1]") && !screenText().contains("c7 chicken"));
        press(">");
        assertTrue(screenText().contains("c9 chicken [T1]"));
        press("<");
        press("c2 chicken [T3]");
        assertEquals("c2", box("ID").getValue());
        assertEquals("3", box("Tier (1-9)").getValue());
        assertTrue(screenText().contains("▶ c2 chicken [T3]"));
    }

    @Test
    void newAddsTheNextFreeIdAndSelectsIt() throws Exception {
        openEditor(chicken("ember", 1, ""));
        press("New");
        assertEquals("new_chicken", box("ID").getValue());
        press("New");
        assertEquals("new_chicken_2", box("ID").getValue());
        assertTrue(screenText().contains("▶ New Chicken [T1]"));
        assertStatus("New chicken added. Fill in the fields and click Save.");
    }

    @Test
    void editsAreCommittedThroughChickenSpecAndErrorsShowInTheStatusLine() throws Exception {
        openEditor(chicken("ember", 1, ""), chicken("ash", 1, ""));
        box("Name").setValue("Hot Ember");
        press("Enabled: Yes");
        press("Copy: On");
        press("ash chicken [T1]");
        assertTrue(screenText().contains("Hot Ember [T1] [OFF]"));
        press("Hot Ember [T1] [OFF]");
        assertTrue(screenText().contains("Enabled: No\nCopy: Off"));

        String[][] cases = {{"Tier (1-9)", "x", "Form error: tier must be a number", "1"},
            {"Tier (1-9)", "12", "Form error: chickens[0].tier must be between 1 and 9", "1"},
            {"ID", "ash", "Form error: Duplicate ID: c_ash", "ember"},
            {"Output item", "Minecraft:Egg", "Form error: chickens[0].output.item is invalid: Minecraft:Egg", "minecraft:egg"}};
        for (String[] c : cases) {
            box(c[0]).setValue(c[1]);
            press("Save");
            assertStatus(c[2]);
            box(c[0]).setValue(c[3]);
        }
    }

    @Test
    void deleteRemovesTheSelectedChicken() throws Exception {
        openEditor(chicken("ember", 1, ""), chicken("ash", 1, ""));
        press("Delete");
        assertFalse(screenText().contains("ember chicken"));
        assertEquals("ash", box("ID").getValue());
        assertStatus("Removed from the editor. Click Save to apply. Removing a chicken ID requires a restart.");
    }

    @Test
    void itemAndChickenBoxesCompleteWithTab() throws Exception {
        openEditor(chicken("ember", 1, ""));
        for (String[] c : new String[][]{{"Output item", "minecraft:fea", "minecraft:feather"}, {"Parent 1", "c_em", "c_ember"}}) {
            EditBox box = box(c[0]);
            box.setFocused(true);
            box.setValue(c[1]);
            assertTrue(Minecraft.getInstance().screen.keyPressed(258, 0, 0));
            assertEquals(c[2], box.getValue());
            box.setFocused(false);
        }
    }

    @Test
    void droppedPngsFillTheTextureFieldsAndBadOnesAreReported(@TempDir Path dir) throws Exception {
        openEditor(chicken("ember", 1, ""));
        Files.write(dir.resolve("item.png"), TestGame.png(16, 16));
        Files.write(dir.resolve("my mob.png"), TestGame.png(64, 32));
        Files.writeString(dir.resolve("notes.txt"), "not an image");
        EditorScreen editor = (EditorScreen) Minecraft.getInstance().screen;
        editor.onFilesDrop(List.of(dir.resolve("item.png"), dir.resolve("my mob.png"), dir.resolve("notes.txt")));
        assertEquals("item.png", box("Item PNG file").getValue());
        assertEquals("my_mob.png", box("Mob PNG file").getValue());
        assertTrue(Files.exists(Generator.texturesDir(TestGame.ROOT).resolve("my_mob.png")));
        assertStatus("2 texture(s) imported. Click Save to upload them to the server.");

        Files.writeString(dir.resolve("bad.png"), "not an image");
        editor.onFilesDrop(List.of(dir.resolve("bad.png")));
        assertStatus("PNG import error: Invalid PNG: bad.png");
        BufferedImage noise = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Random random = new Random(1);
        for (int x = 0; x < 128; x++) for (int y = 0; y < 128; y++) noise.setRGB(x, y, random.nextInt());
        ImageIO.write(noise, "png", dir.resolve("big.png").toFile());
        editor.onFilesDrop(List.of(dir.resolve("big.png")));
        assertStatus("PNG import error: big.png is larger than 24576 bytes; reduce the PNG size before uploading it through the GUI.");
    }

    @Test
    void saveWritesGeneratesAndSyncsThenReportsInTheStatusLine(@TempDir Path dir) throws Exception {
        openEditor(chicken("ember", 1, ""));
        box("Name").setValue("Hot Ember");
        press("Save");
        assertStatus("Saved. Config/textures synchronized; recipes and tags are reloading live.");
        assertTrue(TestGame.read(TestGame.CHICKENS).contains("\"name\": \"Hot Ember\""));
        assertTrue(TestGame.read(TestGame.ROOST_CONFIG).contains("\"ChickenName\": \"Hot Ember\""));

        Files.write(dir.resolve("item.png"), TestGame.png(16, 16));
        ((EditorScreen) Minecraft.getInstance().screen).onFilesDrop(List.of(dir.resolve("item.png")));
        press("Save");
        assertStatus("Saved and synchronized. This change affects startup registration (ID/tier/output/egg/mob/texture): restart");
        assertTrue(TestGame.read(TestGame.ROOST_CONFIG).contains("\"itemtexture\": \"rec_ember_item\""));
    }

    @Test
    void validateChecksTheUnsavedConfigOnTheServer() throws Exception {
        openEditor(chicken("ember", 1, ""));
        String stored = TestGame.read(TestGame.CHICKENS);
        box("Output item").setValue("minecraft:nothing");
        press("Validate");
        assertStatus("1 chicken(s) checked: 1 error(s), 0 warning(s) ERROR: c_ember: output item minecraft:nothing is not a registered item");
        box("Output item").setValue("minecraft:feather");
        press("Validate");
        assertStatus("1 chicken(s) checked: 0 error(s), 0 warning(s)");
        assertEquals(stored, TestGame.read(TestGame.CHICKENS));
    }

    @Test
    void reloadAndCloseButtonsAndResultsWithoutAnEditorGoToChat() throws Exception {
        openEditor(chicken("ember", 1, ""));
        press("Reload");
        assertStatus("REC reloaded. Datapacks/KubeJS are reloading as well.");
        press("Close");
        assertNull(Minecraft.getInstance().screen);
        PacketDistributor.sendToServer(new RecNetwork.ActionPayload("validate"));
        PacketDistributor.sendToServer(new RecNetwork.ActionPayload("dance"));
        PacketDistributor.flush();
        assertTrue(TestGame.chat().endsWith("\n[Roost Easy Chickens] 1 chicken(s) checked: 0 error(s), 0 warning(s)\n[Roost Easy Chickens] Unknown action: dance"), TestGame.chat());
    }

    @Test
    void syncSendsTexturesThenConfigAndRefreshesTheOpenEditor() throws Exception {
        TestGame.reset(config(chicken("ember", 1, "\"texture\": {\"from\": \"c_white\", \"item_file\": \"skin.png\"}")));
        Path skin = Generator.texturesDir(TestGame.ROOT).resolve("skin.png");
        byte[] png = TestGame.png(16, 16);
        Files.createDirectories(skin.getParent());
        Files.write(skin, png);
        TestGame.launch(4);
        TestGame.run("rec editor");
        TestGame.write(TestGame.CHICKENS, config(chicken("ember", 1, "\"texture\": {\"from\": \"c_white\", \"item_file\": \"skin.png\"}"), chicken("ash", 2, "")));
        TestGame.player.getServer().reloadResources();
        Files.writeString(skin, "overwritten before the client got it");
        Files.delete(TestGame.ROOT.resolve("config/roostultimate/assets/chicken_roost/models/item/c_ember.json"));
        PacketDistributor.flush();
        assertArrayEquals(png, Files.readAllBytes(skin));
        assertTrue(Files.exists(TestGame.ROOT.resolve("config/roostultimate/assets/chicken_roost/models/item/c_ash.json")));
        assertTrue(screenText().contains("ash chicken [T2]"));
    }

    @Test
    void aPlayerBelowLevelTwoIsRefusedAndItsUploadsDropped() throws Exception {
        TestGame.reset(config(chicken("ember", 1, "")));
        TestGame.launch(0);
        Minecraft.getInstance().setScreen(new EditorScreen(TestGame.read(TestGame.CHICKENS), ""));
        press("Save");
        assertStatus("You do not have permission to edit chickens.");
        press("Validate");
        assertStatus("You do not have permission to validate chickens.");
        press("Reload");
        assertStatus("You do not have permission.");
        PacketDistributor.sendToServer(new RecNetwork.TextureUploadPayload("up.png", TestGame.png(16, 16)));
        PacketDistributor.flush();
        assertFalse(Files.exists(Generator.texturesDir(TestGame.ROOT).resolve("up.png")));
        assertEquals("", TestGame.chat());
    }

    @Test
    void textureUploadsStoreValidPngsAndRefuseTheRest() throws Exception {
        TestGame.reset(config());
        TestGame.launch(4);
        Object[][] uploads = {{"up.png", TestGame.png(16, 16)}, {"../up.png", TestGame.png(16, 16)}, {"text.png", "hello".getBytes()},
            {"empty.png", new byte[0]}, {"big.png", new byte[24577]}};
        for (Object[] upload : uploads) PacketDistributor.sendToServer(new RecNetwork.TextureUploadPayload((String) upload[0], (byte[]) upload[1]));
        PacketDistributor.flush();
        assertTrue(Files.exists(Generator.texturesDir(TestGame.ROOT).resolve("up.png")));
        assertFalse(Files.exists(Generator.texturesDir(TestGame.ROOT).resolve("big.png")));
        assertEquals("[Roost Easy Chickens] Failed to receive texture ../up.png: Invalid texture name: ../up.png\n"
            + "[Roost Easy Chickens] Failed to receive texture text.png: File does not appear to be a PNG: text.png\n"
            + "[Roost Easy Chickens] Failed to receive texture empty.png: Texture empty.png must be between 1 and 24576 bytes", TestGame.chat());
    }
}
