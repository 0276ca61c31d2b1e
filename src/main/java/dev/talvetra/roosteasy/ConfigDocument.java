/*
 * Parses the whole chickens file into an unmodifiable list of specs kept in file order, and writes
 * it back as version 2 JSON. parse passes each entry and its position to ChickenSpec.from and
 * rejects repeated IDs. enabledIds and find then query that list in order.
 */
package dev.talvetra.roosteasy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public record ConfigDocument(List<ChickenSpec> chickens) {
    public static ConfigDocument parse(String text) {
        Map<String, Object> root = MiniJson.asObject(MiniJson.parse(text), "chickens.json");
        // A missing chickens key yields an empty config, not an error.
        List<Object> raw = MiniJson.asArray(root.getOrDefault("chickens", List.of()), "chickens");
        List<ChickenSpec> specs = new ArrayList<>();
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 0; i < raw.size(); i++) {
            ChickenSpec spec = ChickenSpec.from(MiniJson.asObject(raw.get(i), "chickens[" + i + "]"), i);
            // IDs are compared after normalization, so entries "iron" and "c_iron" count as
            // duplicates.
            if (!ids.add(spec.id())) throw new IllegalArgumentException("Duplicate ID in chickens.json: " + spec.id());
            specs.add(spec);
        }
        return new ConfigDocument(List.copyOf(specs));
    }

    public String toCanonicalJson() {
        Map<String, Object> root = new LinkedHashMap<>();
        // Output always carries version 2 and the nested layout, whichever layout was read.
        root.put("version", 2L);
        List<Object> chickens = new ArrayList<>();
        for (ChickenSpec spec : this.chickens) chickens.add(spec.toV2Map());
        root.put("chickens", chickens);
        return MiniJson.stringify(root);
    }

    public Set<String> enabledIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (ChickenSpec spec : this.chickens) if (spec.enabled()) ids.add(spec.id());
        return ids;
    }

    public ChickenSpec find(String identifier) {
        String id;
        // An identifier that cannot be normalized returns null, the same as an unknown ID.
        try { id = ChickenSpec.normalizeChickenId(identifier); }
        catch (Exception ignored) { return null; }
        for (ChickenSpec spec : this.chickens) if (spec.id().equals(id)) return spec;
        return null;
    }
}
