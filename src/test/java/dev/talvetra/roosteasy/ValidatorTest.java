/*
 * Checks Validator's runtime rules and the editor's refusal to save a config that breaks them. The
 * first test builds one config with a chicken breaking each rule and expects each error once in a
 * fixed order, then removes the Roost config to get the missing-config warning. The second opens
 * the editor, saves a bad output item and expects the report on screen while chickens.json and the
 * Roost config stay untouched.
 */
package dev.talvetra.roosteasy;

import static dev.talvetra.roosteasy.TestGame.chicken;
import static dev.talvetra.roosteasy.TestGame.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.talvetra.roosteasy.client.EditorScreen;
import net.minecraft.client.Minecraft;

class ValidatorTest {
    @Test
    void eachRuleFailsOnceOnAConfigThatBreaksIt() throws Exception {
        // With null no chickens.json is written; only the Roost config with c_white and c_iron
        // exists.
        TestGame.reset(null);
        // Launching registers the host's item list, so feather and egg are items and
        // minecraft:nothing is not.
        TestGame.launch(4);
        // here.png is present for via's item file, while odd's gone.png is left absent on purpose.
        Files.write(Generator.texturesDir(TestGame.ROOT).resolve("here.png"), TestGame.png(16, 16));
        ConfigDocument doc = ConfigDocument.parse(config(
            chicken("good", 1, "\"breeding\": {\"parent1\": \"c_white\", \"parent2\": \"via\"}"),
            "{\"id\": \"via\", \"name\": \"Via\", \"tier\": 1, \"output\": \"minecraft:feather\", \"texture\": {\"from\": \"good\", \"item_file\": \"here.png\"}}",
            "{\"id\": \"self\", \"name\": \"Self\", \"tier\": 1, \"output\": \"minecraft:egg\"}",
            "{\"id\": \"loop_a\", \"name\": \"A\", \"tier\": 1, \"output\": \"minecraft:egg\", \"texture\": {\"from\": \"loop_b\"}}",
            "{\"id\": \"loop_b\", \"name\": \"B\", \"tier\": 1, \"output\": \"minecraft:egg\", \"texture\": {\"from\": \"loop_a\"}}",
            chicken("odd", 1, "\"output\": \"minecraft:nothing\", \"breeding\": {\"parent1\": \"c_white\", \"parent2\": \"off\"}, \"texture\": {\"from\": \"c_iron\", \"mob_file\": \"gone.png\"}"),
            chicken("off", 1, "\"enabled\": false")));
        // good and via pass; self has no texture block and defaults to itself; loop_a and loop_b
        // point at each other; odd breaks three rules; off is disabled, so it is neither counted
        // among the 6 checked nor usable as a parent.
        Validator.Report report = Validator.validateRuntime(TestGame.ROOT, doc);
        assertEquals(List.of(
            "c_self: texture.from 'c_self' does not exist or creates a circular dependency",
            "c_loop_a: texture.from 'c_loop_b' does not exist or creates a circular dependency",
            "c_loop_b: texture.from 'c_loop_a' does not exist or creates a circular dependency",
            "c_odd: output item minecraft:nothing is not a registered item",
            "c_odd: parent c_off is not a known chicken",
            "c_odd: texture file gone.png is not in config/roost_easy_chickens/textures"), report.errors());
        assertEquals("6 chicken(s) checked: 6 error(s), 0 warning(s)", report.summary());
        assertTrue(report.multiline().startsWith(report.summary() + "\nERROR: c_self: "));

        // Without the Roost config, c_white is no longer a chicken to inherit a texture from, and
        // the missing-config warning is added.
        Files.delete(TestGame.ROOT.resolve(TestGame.ROOST_CONFIG));
        report = Validator.validateRuntime(TestGame.ROOT, ConfigDocument.parse(config(
            "{\"id\": \"self\", \"name\": \"Self\", \"tier\": 1, \"output\": \"minecraft:egg\"}",
            chicken("white_child", 1, ""))));
        assertEquals(List.of("c_white_child: texture.from 'c_white' does not exist or creates a circular dependency"), report.errors());
        assertEquals(List.of(Generator.NO_ROOST_CONFIG_WARNING), report.warnings());
        assertTrue(report.multiline().endsWith("\nWARNING: " + Generator.NO_ROOST_CONFIG_WARNING));
    }

    @Test
    void aSaveThatFailsValidationIsRefusedAndChickensJsonKept() throws Exception {
        TestGame.reset(config(chicken("ember", 2, "")));
        TestGame.launch(4);
        TestGame.run("rec editor");
        String stored = TestGame.read(TestGame.CHICKENS);
        TestGame.box("Output item").setValue("minecraft:nothing");
        TestGame.press("Save");
        // The failed save shows the summary and first error on the open screen, and the editor
        // stays open instead of closing.
        assertTrue(TestGame.screenText().contains("1 chicken(s) checked: 1 error(s), 0 warning(s) ERROR: c_ember: output item minecraft:nothing"), TestGame.screenText());
        assertEquals(stored, TestGame.read(TestGame.CHICKENS));
        assertTrue(Minecraft.getInstance().screen instanceof EditorScreen);
        // A refused save writes neither chickens.json nor the Roost config.
        assertFalse(TestGame.read(TestGame.ROOST_CONFIG).contains("minecraft:nothing"));
    }
}
