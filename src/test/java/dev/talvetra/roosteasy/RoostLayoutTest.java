/*
 * Checks how RoostLayout finds the Roost chicken config in a game folder and how Generator acts
 * with and without one. Detection looks only for files named chicken_config_vN, takes the highest
 * version, and reports it as a path relative to the root. Without a config, generation still runs
 * but warns first and creates no Roost or kubejs folders; with one, it logs the detected file and
 * writes generated chickens into it.
 */
package dev.talvetra.roosteasy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RoostLayoutTest {
    @Test
    void takesTheHighestVersionInRoostultimateThenCrlib(@TempDir Path root) throws Exception {
        assertNull(RoostLayout.detect(root));
        Files.createDirectories(root.resolve("config/roostultimate"));
        Files.writeString(root.resolve("config/roostultimate/notes.json"), "[]");
        // A folder holding only other JSON files is not a layout; the name pattern decides.
        assertNull(RoostLayout.detect(root));

        Files.createDirectories(root.resolve("config/crlib"));
        Files.writeString(root.resolve("config/crlib/chicken_config_v3.json"), "[]");
        assertEquals("config/crlib/chicken_config_v3.json", RoostLayout.detect(root).describe(root));

        Files.writeString(root.resolve("config/roostultimate/chicken_config_v7.json"), "[]");
        // Versions compare as numbers, so v10 beats v7 even though "v10" sorts before "v7" as
        // text; both also beat crlib's v3.
        Files.writeString(root.resolve("config/roostultimate/chicken_config_v10.json"), "[]");
        RoostLayout layout = RoostLayout.detect(root);
        assertEquals("config/roostultimate/chicken_config_v10.json", layout.describe(root));
        // The resource root is the folder holding the chosen config, not the config folder above
        // it.
        assertEquals(root.resolve("config/roostultimate"), layout.resourceRoot());
    }

    @Test
    void generationUsesTheDetectedConfigOrWarnsWithoutOne(@TempDir Path root) throws Exception {
        Files.createDirectories(Generator.ownDir(root));
        Files.writeString(Generator.easyConfig(root), TestGame.config(TestGame.chicken("ember", 1, "")));
        // A missing Roost config only warns; the run still needs a restart and leaves the game
        // folder without Roost or kubejs output.
        GenerationResult result = Generator.generate(root, Generator.SideMode.SERVER);
        assertEquals(Generator.NO_ROOST_CONFIG_WARNING, result.warnings().get(0));
        assertTrue(result.restartRequired());
        assertFalse(Files.exists(root.resolve("config/roostultimate")));
        assertFalse(Files.exists(root.resolve("kubejs")));

        Files.createDirectories(root.resolve("config/roostultimate"));
        Files.writeString(root.resolve("config/roostultimate/chicken_config_v7.json"), "[{\"id\": \"c_white\", \"itemtexture\": \"w\", \"mobtexture\": \"w\"}]");
        // BOOT mode records the detected backend in last-run.log under the mod's own folder.
        Generator.generate(root, Generator.SideMode.BOOT);
        assertTrue(Files.readString(Generator.ownDir(root).resolve("last-run.log"))
            .contains("Detected Roost backend: config/roostultimate/chicken_config_v7.json"));
        // The chicken given as ember in chickens.json is written into the Roost config with the c_
        // prefix.
        assertTrue(Files.readString(root.resolve("config/roostultimate/chicken_config_v7.json")).contains("\"id\": \"c_ember\""));
    }
}
