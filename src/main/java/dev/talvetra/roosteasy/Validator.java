package dev.talvetra.roosteasy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Checks a config against what the server holds, so that a config that passes does not then fail
 * in Generator.generate.
 */
public final class Validator {
    private Validator() {
    }

    public record Report(int checked, List<String> errors, List<String> warnings) {
        public boolean hasErrors() {
            return !errors.isEmpty();
        }

        public String summary() {
            return checked + " chicken(s) checked: " + errors.size() + " error(s), " + warnings.size() + " warning(s)";
        }

        public String multiline() {
            StringBuilder sb = new StringBuilder(summary());
            for (String error : errors) sb.append("\nERROR: ").append(error);
            for (String warning : warnings) sb.append("\nWARNING: ").append(warning);
            return sb.toString();
        }
    }

    public static Report validateRuntime(Path gameRoot, ConfigDocument doc) throws IOException {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        // Ids of the Roost config's chickens; null when there is none, and then the document alone counts.
        Set<String> roostIds = null;
        RoostLayout layout = RoostLayout.detect(gameRoot);
        if (layout == null) {
            warnings.add(Generator.NO_ROOST_CONFIG_WARNING);
        } else {
            roostIds = new HashSet<>();
            String name = layout.configFile().getFileName().toString();
            for (Object entry : MiniJson.asArray(MiniJson.parse(Files.readString(layout.configFile(), StandardCharsets.UTF_8)), name)) {
                if (entry instanceof Map<?, ?> map && map.get("id") instanceof String id) roostIds.add(id);
            }
        }
        Map<String, ChickenSpec> enabled = new LinkedHashMap<>();
        for (ChickenSpec spec : doc.chickens()) if (spec.enabled()) enabled.put(spec.id(), spec);

        for (ChickenSpec spec : enabled.values()) {
            if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(spec.outputItem()))) {
                errors.add(spec.id() + ": output item " + spec.outputItem() + " is not a registered item");
            }
            if (!textureResolves(spec, roostIds, enabled, new HashSet<>(Set.of(spec.id())))) {
                errors.add(spec.id() + ": texture.from '" + spec.textureFrom() + "' does not exist or creates a circular dependency");
            }
            for (String parent : new String[]{spec.parent1(), spec.parent2()}) {
                if (parent != null && !enabled.containsKey(parent) && (roostIds == null || !roostIds.contains(parent))) {
                    errors.add(spec.id() + ": parent " + parent + " is not a known chicken");
                }
            }
            for (String file : new String[]{spec.textureItemFile(), spec.textureMobFile()}) {
                if (file != null && !Files.isRegularFile(Generator.texturesDir(gameRoot).resolve(file))) {
                    errors.add(spec.id() + ": texture file " + file + " is not in config/roost_easy_chickens/textures");
                }
            }
        }
        return new Report(enabled.size(), List.copyOf(errors), List.copyOf(warnings));
    }

    /**
     * As Generator resolves a template: the Roost config holds texture.from or the chicken's own id,
     * or texture.from is another enabled chicken that resolves in turn. Without a Roost config a
     * chicken that takes its texture from itself passes.
     */
    private static boolean textureResolves(ChickenSpec spec, Set<String> roostIds, Map<String, ChickenSpec> enabled, Set<String> seen) {
        if (roostIds == null ? spec.textureFrom().equals(spec.id()) : roostIds.contains(spec.textureFrom()) || roostIds.contains(spec.id())) {
            return true;
        }
        ChickenSpec from = enabled.get(spec.textureFrom());
        return from != null && seen.add(from.id()) && textureResolves(from, roostIds, enabled, seen);
    }
}
