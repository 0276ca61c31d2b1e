package dev.talvetra.roosteasy;

import static dev.talvetra.roosteasy.TestGame.chicken;
import static dev.talvetra.roosteasy.TestGame.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.talvetra.roosteasy.client.EditorScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

/** The mod's start, its commands through the dispatcher as the host example wires them, and the generation they run. */
class HostTest {
    @Test
    void bootGeneratesEveryFileForTheEnabledChickens() throws Exception {
        TestGame.reset(config(chicken("ember", 2, "\"output\": {\"item\": \"minecraft:gold_ingot\", \"count\": 2}, \"breeding\": {\"parent1\": \"white\", \"parent2\": \"iron\"}"),
            chicken("ash", 1, "\"texture\": {\"from\": \"ember\"}, \"copy\": {\"enabled\": false}")));
        TestGame.launch(4);
        String roost = TestGame.read(TestGame.ROOST_CONFIG);
        assertTrue(roost.contains("\"ChickenName\": \"ember chicken\",\n    \"id\": \"c_ember\""), roost);
        assertTrue(roost.contains("\"dropitem\": \"minecraft:gold_ingot\""), roost);
        assertEquals("{\n  \"parent\": \"chicken_roost:item/c_chickenbase\"\n}\n", TestGame.read("config/roostultimate/assets/chicken_roost/models/item/c_ash.json"));
        for (String lang : new String[]{"en_us", "pt_br"}) {
            assertTrue(TestGame.read("config/roostultimate/assets/chicken_roost/lang/" + lang + ".json").contains("\"entity.chicken_roost.c_ash\": \"ash chicken\""));
        }
        String kube = TestGame.read("kubejs/server_scripts/zzzz_roost_easy_chickens_generated.js");
        assertTrue(kube.contains("'left-chicken':{item:'chicken_roost:c_white'}"), kube);
        assertTrue(kube.contains("output:{item:'minecraft:gold_ingot', count:2}"), kube);
        assertFalse(kube.contains("copying/c_ash')"), kube);
        assertTrue(TestGame.read("config/roost_easy_chickens/generated_ids.json").contains("\"c_ember\",\n    \"c_ash\""));
        assertTrue(TestGame.read("config/roost_easy_chickens/last-run.log").contains("Finished: 2 managed chicken(s)."));

        TestGame.reset(null);
        TestGame.launch(4);
        assertEquals("{\n  \"version\": 2,\n  \"chickens\": []\n}\n", TestGame.read(TestGame.CHICKENS));
    }

    @Test
    void bootWithAnUnresolvableTemplateRecordsTheErrorAndGoesOn() throws Exception {
        TestGame.reset(config(chicken("lost", 1, "\"texture\": {\"from\": \"nowhere\"}")));
        TestGame.launch(4);
        assertTrue(TestGame.read("config/roost_easy_chickens/last-error.log").contains("'c_lost' uses texture.from='c_nowhere', but that ID does not exist"));
        TestGame.run("rec validate");
        assertTrue(TestGame.chat().contains("ERROR: c_lost: texture.from 'c_nowhere' does not exist"), TestGame.chat());
    }

    @Test
    void mainGeneratesTheGivenFolderInServerMode(@TempDir Path root) throws Exception {
        RoostEasyChickens.main(new String[]{root.toString()});
        assertTrue(Files.readString(Generator.ownDir(root).resolve("last-run.log")).contains("[SERVER]"));
        assertThrows(IllegalArgumentException.class, () -> {
            Files.writeString(Generator.easyConfig(root), "{\"chickens\": [{\"id\": \"x\"}]}");
            RoostEasyChickens.main(new String[]{root.toString()});
        });
    }

    @Test
    void recValidateReportsTheStoredConfig() throws Exception {
        TestGame.reset(config(chicken("ember", 1, "")));
        TestGame.launch(4);
        TestGame.run("rec validate");
        assertEquals("1 chicken(s) checked: 0 error(s), 0 warning(s)", TestGame.chat());
    }

    @Test
    void recReloadRegeneratesSyncsAndReloadsOrAsksForARestart() throws Exception {
        TestGame.reset(config(chicken("ember", 1, "")));
        TestGame.launch(4);
        TestGame.write(TestGame.CHICKENS, config(chicken("ember", 1, "\"name\": \"Renamed\"")));
        TestGame.run("rec reload");
        assertEquals("Reloading!\nREC reloaded. Datapacks/KubeJS are reloading as well.", TestGame.chat());
        assertTrue(TestGame.read("config/roostultimate/assets/chicken_roost/lang/en_us.json").contains("\"Renamed\""));

        TestGame.write(TestGame.CHICKENS, config(chicken("ember", 4, "")));
        TestGame.run("rec reload");
        assertTrue(TestGame.chat().endsWith("\nFiles regenerated, but a startup-level change was detected: restart the server and clients."), TestGame.chat());
    }

    @Test
    void recEditorOpensTheEditorForAPlayerOnly() throws Exception {
        TestGame.reset(config(chicken("ember", 1, "")));
        TestGame.launch(4);
        TestGame.run("rec editor");
        assertTrue(Minecraft.getInstance().screen instanceof EditorScreen);
        assertTrue(TestGame.screenText().contains("Roost Easy Chickens\n"));
        MinecraftServer server = TestGame.player.getServer();
        CommandSyntaxException e = assertThrows(CommandSyntaxException.class,
            () -> server.getCommands().getDispatcher().execute("rec editor", new CommandSourceStack(server, null, 4)));
        assertEquals("A player is required to run this command here", e.getMessage());
    }

    @Test
    void aPlayerBelowLevelTwoCannotRunRec() throws Exception {
        TestGame.reset(config(chicken("ember", 1, "")));
        TestGame.launch(1);
        TestGame.run("rec validate");
        assertEquals("Unknown or incomplete command: rec validate", TestGame.chat());
    }

    @Test
    void generationMigratesV1CopiesTexturesAndRemovesDisabledChickens() throws Exception {
        String v1 = "{\"chickens\": [{\"id\": \"ember\", \"name\": \"Ember\", \"tier\": 1, \"output\": \"minecraft:egg\", \"texture_from\": \"white\", \"item_texture_file\": \"ember.png\"},"
            + " {\"id\": \"ash\", \"name\": \"Ash\", \"tier\": 1, \"output\": \"minecraft:egg\", \"texture_from\": \"white\"}]}";
        TestGame.reset(v1);
        Files.createDirectories(Generator.texturesDir(TestGame.ROOT));
        Files.write(Generator.texturesDir(TestGame.ROOT).resolve("ember.png"), TestGame.png(16, 16));
        Generator.generate(TestGame.ROOT, Generator.SideMode.SERVER);
        assertEquals(v1, TestGame.read("config/roost_easy_chickens/chickens.v1.backup.json"));
        assertTrue(TestGame.read(TestGame.CHICKENS).startsWith("{\n  \"version\": 2,"));
        assertTrue(Files.exists(TestGame.ROOT.resolve("config/roostultimate/assets/chicken_roost/textures/block/rec_ember_item.png")));
        assertTrue(TestGame.read(TestGame.ROOST_CONFIG).contains("\"itemtexture\": \"rec_ember_item\",\n    \"mobtexture\": \"c_white\""));

        TestGame.write(TestGame.CHICKENS, TestGame.read(TestGame.CHICKENS).replaceFirst("\"enabled\": true", "\"enabled\": false"));
        Generator.generate(TestGame.ROOT, Generator.SideMode.SERVER);
        assertFalse(TestGame.read(TestGame.ROOST_CONFIG).contains("c_ember"));
        assertTrue(TestGame.read(TestGame.ROOST_CONFIG).contains("c_ash"));
        assertFalse(Files.exists(TestGame.ROOT.resolve("config/roostultimate/assets/chicken_roost/models/item/c_ember.json")));
        assertFalse(TestGame.read("config/roostultimate/assets/chicken_roost/lang/en_us.json").contains("c_ember"));
    }
}
