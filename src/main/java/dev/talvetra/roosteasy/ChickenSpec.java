/*
 * Turns one entry of the parsed chickens list into an immutable, validated record, and turns a
 * record back into a nested map. from accepts two layouts: a nested one with breeding, copy, roost
 * and texture objects, and a flat one with keys such as breeding_time and copy_recipe. It fills in
 * defaults, checks ranges and throws IllegalArgumentException naming the chickens[index] path of
 * the bad field. toV2Map always writes the nested layout, so reading a flat entry and writing it
 * back converts it. The spec's own ID, its parents and its texture source all pass through
 * normalizeChickenId, giving one lowercase c_-prefixed form.
 */
package dev.talvetra.roosteasy;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * When built by from, the IDs are in c_ form, parent1 and parent2 are both null or both set, and
 * textureFrom is never null.
 */
public record ChickenSpec(
        boolean enabled,
        String id,
        String name,
        int tier,
        String outputItem,
        int outputCount,
        String parent1,
        String parent2,
        int breedingTime,
        int breedingSeedTier,
        boolean copyEnabled,
        int copyTime,
        int copySeedTier,
        int roostTime,
        int roostSeedTier,
        String textureFrom,
        String textureItemFile,
        String textureMobFile,
        String mobType,
        int eggTime
) {
    /**
     * index is used only to build error messages. Each section is validated right after it is
     * read, so parsing stops at the first bad field.
     */
    public static ChickenSpec from(Map<String, Object> row, int index) {
        boolean enabled = bool(row.getOrDefault("enabled", true), true);
        // A missing, non-string or blank id throws before normalization.
        String id = normalizeChickenId(req(row, "id", index));
        String name = req(row, "name", index);
        // tier must be a number, and intValue truncates a fraction, so 2.7 becomes 2 before the 1
        // to 9 check.
        int tier = intVal(row.get("tier"), "tier", index);
        range(tier, 1, 9, "chickens[" + index + "].tier");

        String output;
        int outputCount = 1;
        Object rawOutput = row.get("output");
        // A bare string is the item ID with count 1, and an object supplies item plus an optional
        // count. A missing or null output falls through to the error branch.
        if (rawOutput instanceof String s) {
            output = s.trim();
        } else if (rawOutput instanceof Map<?, ?>) {
            Map<String, Object> outputMap = MiniJson.asObject(rawOutput, "chickens[" + index + "].output");
            output = req(outputMap, "item", index, "output.item");
            outputCount = optInt(outputMap.get("count"), 1);
        } else {
            throw new IllegalArgumentException("chickens[" + index + "].output must be a string or object");
        }
        // Example: minecraft:iron_ingot passes, while Iron_Ingot or a value with no colon fails.
        if (!resourceId(output)) {
            throw new IllegalArgumentException("chickens[" + index + "].output.item is invalid: " + output);
        }
        range(outputCount, 1, 64, "chickens[" + index + "].output.count");

        String parent1 = null;
        String parent2 = null;
        int breedingTime = 20;
        // The breeding seed tier defaults to one below the chicken tier but never below 1: tier 1
        // gives 1 and tier 5 gives 4.
        int breedingSeedTier = Math.max(1, tier - 1);
        Object rawBreeding = row.get("breeding");
        if (rawBreeding instanceof Map<?, ?>) {
            Map<String, Object> breeding = MiniJson.asObject(rawBreeding, "chickens[" + index + "].breeding");
            parent1 = optionalChicken(breeding.get("parent1"));
            parent2 = optionalChicken(breeding.get("parent2"));
            breedingTime = optInt(breeding.get("time"), 20);
            // The snake_case key wins whenever it is present. If its value is not a number, the
            // default applies instead of the camelCase key.
            breedingSeedTier = optInt(first(breeding, "seed_tier", "seedTier"), Math.max(1, tier - 1));
        } else {
            // Legacy layout: flat "parents" array and "breeding_time"
            Object parents = row.get("parents");
            if (parents instanceof List<?>) {
                List<Object> parentsArray = MiniJson.asArray(parents, "chickens[" + index + "].parents");
                // The array must hold exactly zero or two entries. An empty array leaves both
                // parents null, so hasBreeding returns false.
                if (!parentsArray.isEmpty() && parentsArray.size() != 2) {
                    throw new IllegalArgumentException("chickens[" + index + "].parents must contain either 0 or 2 entries");
                }
                if (parentsArray.size() == 2) {
                    parent1 = normalizeChickenId(String.valueOf(parentsArray.get(0)));
                    parent2 = normalizeChickenId(String.valueOf(parentsArray.get(1)));
                }
            }
            breedingTime = optInt(row.get("breeding_time"), 20);
        }
        // A breeding object that names only one parent is rejected, so hasBreeding can test the
        // pair as a unit.
        validateParents(parent1, parent2, index);
        positive(breedingTime, "chickens[" + index + "].breeding.time");
        range(breedingSeedTier, 1, 9, "chickens[" + index + "].breeding.seed_tier");

        boolean copyEnabled = true;
        int copyTime = 20;
        // Copy and roost seed tiers default to the chicken's own tier. The flat layout has no seed
        // tier key, so those entries always keep this default.
        int copySeedTier = tier;
        Object rawCopy = row.get("copy");
        if (rawCopy instanceof Map<?, ?>) {
            Map<String, Object> copy = MiniJson.asObject(rawCopy, "chickens[" + index + "].copy");
            copyEnabled = bool(copy.getOrDefault("enabled", true), true);
            copyTime = optInt(copy.get("time"), 20);
            copySeedTier = optInt(first(copy, "seed_tier", "seedTier"), tier);
        } else {
            // In the flat layout copy_recipe toggles copying. A non-boolean value, such as the
            // string "false", is ignored and copying stays enabled.
            copyEnabled = bool(row.getOrDefault("copy_recipe", true), true);
            copyTime = optInt(row.get("copy_time"), 20);
        }
        positive(copyTime, "chickens[" + index + "].copy.time");
        range(copySeedTier, 1, 9, "chickens[" + index + "].copy.seed_tier");

        int roostTime = 20;
        int roostSeedTier = tier;
        Object rawRoost = row.get("roost");
        if (rawRoost instanceof Map<?, ?>) {
            Map<String, Object> roost = MiniJson.asObject(rawRoost, "chickens[" + index + "].roost");
            roostTime = optInt(roost.get("time"), 20);
            roostSeedTier = optInt(first(roost, "seed_tier", "seedTier"), tier);
        } else {
            roostTime = optInt(row.get("roost_time"), 20);
        }
        positive(roostTime, "chickens[" + index + "].roost.time");
        range(roostSeedTier, 1, 9, "chickens[" + index + "].roost.seed_tier");

        String textureFrom = null;
        String itemFile = null;
        String mobFile = null;
        Object rawTexture = row.get("texture");
        if (rawTexture instanceof Map<?, ?>) {
            Map<String, Object> texture = MiniJson.asObject(rawTexture, "chickens[" + index + "].texture");
            // The texture source can be given as from or texture_from and is normalized like an
            // ID. When absent it becomes this chicken's own id below.
            textureFrom = optionalChicken(first(texture, "from", "texture_from"));
            String commonFile = optionalString(texture.get("file"));
            itemFile = optionalString(first(texture, "item_file", "itemFile"));
            mobFile = optionalString(first(texture, "mob_file", "mobFile"));
            // Specific keys override the shared file key: {file: a.png, mob_file: b.png} gives
            // item a.png and mob b.png.
            if (itemFile == null) itemFile = commonFile;
            if (mobFile == null) mobFile = commonFile;
        } else {
            textureFrom = optionalChicken(row.get("texture_from"));
            itemFile = optionalString(row.get("item_texture_file"));
            mobFile = optionalString(row.get("mob_texture_file"));
        }
        if (textureFrom == null) textureFrom = id;
        // Only bare names ending in .png, in any letter case, are accepted: gold.PNG passes and
        // textures/gold.png fails.
        validatePng(itemFile, "item_file", index);
        validatePng(mobFile, "mob_file", index);

        String mobType = optionalString(row.get("mob_type"));
        // egg_time defaults to 600 when it is missing or not a number, and must be at least 1.
        int eggTime = optInt(row.get("egg_time"), 600);
        positive(eggTime, "chickens[" + index + "].egg_time");

        return new ChickenSpec(enabled, id, name, tier, output, outputCount, parent1, parent2,
                breedingTime, breedingSeedTier, copyEnabled, copyTime, copySeedTier,
                roostTime, roostSeedTier, textureFrom, itemFile, mobFile, mobType, eggTime);
    }

    /**
     * Returns true only when both parents exist, and from never leaves just one of them set.
     */
    public boolean hasBreeding() {
        return parent1 != null && parent2 != null;
    }

    public boolean hasCustomTexture() {
        return textureItemFile != null || textureMobFile != null;
    }

    /**
     * Writes every field in the nested layout, with a fixed key order from LinkedHashMap. Integers
     * are widened to long, and from reads any Number, so from can read this map back. Optional
     * parents, texture files and mob_type are left out when null.
     */
    public Map<String, Object> toV2Map() {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("enabled", enabled);
        // The id is written without its c_ prefix, and normalizeChickenId adds the prefix back on
        // reading.
        root.put("id", shortId());
        root.put("name", name);
        root.put("tier", (long) tier);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("item", outputItem);
        out.put("count", (long) outputCount);
        root.put("output", out);

        Map<String, Object> breeding = new LinkedHashMap<>();
        if (parent1 != null) breeding.put("parent1", parent1);
        if (parent2 != null) breeding.put("parent2", parent2);
        breeding.put("time", (long) breedingTime);
        breeding.put("seed_tier", (long) breedingSeedTier);
        root.put("breeding", breeding);

        Map<String, Object> copy = new LinkedHashMap<>();
        copy.put("enabled", copyEnabled);
        copy.put("time", (long) copyTime);
        copy.put("seed_tier", (long) copySeedTier);
        root.put("copy", copy);

        Map<String, Object> roost = new LinkedHashMap<>();
        roost.put("time", (long) roostTime);
        roost.put("seed_tier", (long) roostSeedTier);
        root.put("roost", roost);

        Map<String, Object> texture = new LinkedHashMap<>();
        texture.put("from", textureFrom);
        if (textureItemFile != null) texture.put("item_file", textureItemFile);
        if (textureMobFile != null) texture.put("mob_file", textureMobFile);
        root.put("texture", texture);

        if (mobType != null) root.put("mob_type", mobType);
        root.put("egg_time", (long) eggTime);
        return root;
    }

    /**
     * c_iron gives iron, and an id without the prefix is returned unchanged.
     */
    public String shortId() {
        return id.startsWith("c_") ? id.substring(2) : id;
    }

    /**
     * Returns a copy with only the id replaced. newId goes through normalizeChickenId and throws
     * the same way on invalid input.
     */
    public ChickenSpec withId(String newId) {
        return new ChickenSpec(enabled, normalizeChickenId(newId), name, tier, outputItem, outputCount,
                parent1, parent2, breedingTime, breedingSeedTier, copyEnabled, copyTime, copySeedTier,
                roostTime, roostSeedTier, textureFrom, textureItemFile, textureMobFile, mobType, eggTime);
    }

    /**
     * Trims the input, lowercases it with Locale.ROOT, strips a chicken_roost: namespace and adds
     * c_ if missing, then allows only a-z, 0-9 and underscore. Example: " Chicken_Roost:Iron "
     * gives c_iron, while iron-ore throws. Lowercasing first means an upper-case namespace is
     * stripped too.
     */
    public static String normalizeChickenId(String raw) {
        if (raw == null) throw new IllegalArgumentException("Chicken ID cannot be empty");
        String id = raw.trim().toLowerCase(Locale.ROOT);
        if (id.startsWith("chicken_roost:")) id = id.substring("chicken_roost:".length());
        if (!id.startsWith("c_")) id = "c_" + id;
        if (!id.matches("[a-z0-9_]+")) throw new IllegalArgumentException("Invalid chicken ID: " + raw);
        return id;
    }

    /**
     * Expects namespace:path; the path may contain slashes but the namespace may not.
     */
    public static boolean resourceId(String id) {
        return id != null && id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+");
    }

    private static void validateParents(String parent1, String parent2, int index) {
        if ((parent1 == null) != (parent2 == null)) {
            throw new IllegalArgumentException("chickens[" + index + "].breeding must define parent1 and parent2 together");
        }
    }

    private static void validatePng(String value, String field, int index) {
        if (value == null) return;
        if (value.contains("/") || value.contains("\\") || !value.toLowerCase(Locale.ROOT).endsWith(".png")) {
            throw new IllegalArgumentException("chickens[" + index + "].texture." + field + " must be a .png file name only, without a path");
        }
    }

    private static void positive(int value, String field) {
        if (value < 1) throw new IllegalArgumentException(field + " must be >= 1");
    }

    private static void range(int value, int min, int max, String field) {
        if (value < min || value > max) throw new IllegalArgumentException(field + " must be between " + min + " and " + max);
    }

    /**
     * Returns key1's value whenever key1 is present, even if that value is null. key2 is used only
     * when key1 is absent.
     */
    private static Object first(Map<String, Object> map, String key1, String key2) {
        return map.containsKey(key1) ? map.get(key1) : map.get(key2);
    }

    private static String req(Map<String, Object> row, String key, int index) {
        return req(row, key, index, key);
    }

    /**
     * lookupKey reads the map while label names the field in the error, so a missing item key is
     * reported as output.item. The returned value is trimmed.
     */
    private static String req(Map<String, Object> row, String lookupKey, int index, String label) {
        Object value = row.get(lookupKey);
        if (!(value instanceof String s) || s.isBlank()) {
            throw new IllegalArgumentException("chickens[" + index + "]." + label + " is required");
        }
        return s.trim();
    }

    private static int intVal(Object value, String field, int index) {
        if (value instanceof Number n) return n.intValue();
        throw new IllegalArgumentException("chickens[" + index + "]." + field + " must be a number");
    }

    /**
     * intValue truncates any Number. Strings and other types silently fall back, unlike intVal,
     * which throws.
     */
    private static int optInt(Object value, int fallback) {
        return value instanceof Number n ? n.intValue() : fallback;
    }

    private static boolean bool(Object value, boolean fallback) {
        return value instanceof Boolean b ? b : fallback;
    }

    /**
     * Blank strings count as absent and return null; other strings are trimmed.
     */
    private static String optionalString(Object value) {
        return value instanceof String s && !s.isBlank() ? s.trim() : null;
    }

    private static String optionalChicken(Object value) {
        String s = optionalString(value);
        return s == null ? null : normalizeChickenId(s);
    }
}
