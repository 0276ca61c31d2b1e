/*
 * Checks that MiniJson reads every JSON value kind, keeps key order, writes text that parses back
 * equal, and makes deep copies that share nothing with the source. Malformed text must fail with a
 * message giving a position, and a wrong type inside a config must name its path. The last test
 * parses the nested v2 chicken layout and the flat layout and expects the same ConfigDocument from
 * both, before and after a canonical round trip.
 */
package dev.talvetra.roosteasy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MiniJsonTest {
    @Test
    void readsEveryKindOfValueAndWritesItBack() {
        // One input covers each value kind and each escape; integers come back as Long and
        // fractions or exponents as Double, so 3e2 gives 300.0 rather than 300L.
        Object parsed = MiniJson.parse(" {\"b\": [1, -2.5, 3e2, true, false, null], \"a\": \"q\\\"\\\\\\/\\n\\t\\u00e9\", \"o\": {}} ");
        Map<String, Object> root = MiniJson.asObject(parsed, "root");
        // Keys come back in document order b, a, o, not sorted, so parsed objects keep insertion
        // order.
        assertEquals(List.of("b", "a", "o"), List.copyOf(root.keySet()));
        List<Object> b = MiniJson.asArray(root.get("b"), "b");
        assertEquals(1L, b.get(0));
        assertEquals(-2.5, b.get(1));
        assertEquals(300.0, b.get(2));
        assertEquals(List.of(true, false), b.subList(3, 5));
        assertNull(b.get(5));
        assertEquals("q\"\\/\n\té", root.get("a"));

        String text = MiniJson.stringify(parsed);
        // stringify puts one array element per line with two spaces per nesting level.
        assertTrue(text.startsWith("{\n  \"b\": [\n    1,\n"), text);
        assertEquals(parsed, MiniJson.parse(text));

        Object copy = MiniJson.deepCopy(parsed);
        assertEquals(parsed, copy);
        assertNotSame(b, MiniJson.asObject(copy, "copy").get("b"));
        // The original array gains a seventh element after copying, and the copy stays at six, so
        // deepCopy copied the nested list instead of sharing it.
        b.add(7L);
        assertEquals(6, MiniJson.asArray(MiniJson.asObject(copy, "copy").get("b"), "b").size());
    }

    @Test
    void malformedTextAndWrongTypesSayWhere() {
        // The five inputs are an unterminated string, a missing closing brace, a bare word, text
        // after the value and a missing colon.
        for (String bad : new String[]{"{\"a\": \"open", "{\"a\": 1", "[1, nope]", "{} x", "{\"a\" 1}"}) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> MiniJson.parse(bad), bad);
            assertTrue(e.getMessage().contains("at position"), e.getMessage());
        }
        // A type error names its path, with an array element's index in brackets.
        assertEquals("chickens[1] must be a JSON object", assertThrows(IllegalArgumentException.class,
            () -> ConfigDocument.parse("{\"chickens\": [" + TestGame.chicken("a", 1, "") + ", 5]}")).getMessage());
        assertEquals("chickens must be a JSON array", assertThrows(IllegalArgumentException.class,
            () -> ConfigDocument.parse("{\"chickens\": {}}")).getMessage());
    }

    @Test
    void nestedAndFlatConfigsReadAsTheSameChickens() {
        // The nested layout groups settings under breeding, copy, roost and texture, writes the id
        // without the c_ prefix and gives a fractional tier.
        String nested = "{\"version\": 2, \"chickens\": [{\"enabled\": false, \"id\": \"ember\", \"name\": \"Ember\", \"tier\": 2.7,"
            + " \"output\": {\"item\": \"minecraft:gold_ingot\", \"count\": 3}, \"breeding\": {\"parent1\": \"white\", \"parent2\": \"c_iron\", \"time\": 30},"
            + " \"copy\": {\"enabled\": false, \"time\": 40}, \"roost\": {\"time\": 50},"
            + " \"texture\": {\"from\": \"iron\", \"item_file\": \"e.png\"}, \"egg_time\": 700}]}";
        // The flat layout writes the id with c_, lists parents in one array with iron lacking its
        // prefix, and uses an integer tier; equality with the nested form means ids and parents
        // are normalised to the c_ form.
        String flat = "{\"chickens\": [{\"enabled\": false, \"id\": \"c_ember\", \"name\": \"Ember\", \"tier\": 2,"
            + " \"output\": {\"item\": \"minecraft:gold_ingot\", \"count\": 3}, \"parents\": [\"white\", \"iron\"], \"breeding_time\": 30,"
            + " \"copy_recipe\": false, \"copy_time\": 40, \"roost_time\": 50,"
            + " \"texture_from\": \"iron\", \"item_texture_file\": \"e.png\", \"egg_time\": 700}]}";
        ConfigDocument fromNested = ConfigDocument.parse(nested);
        assertEquals(fromNested, ConfigDocument.parse(flat));
        // Tier 2.7 reads as 2, so a fractional tier is truncated, not rounded.
        assertEquals(2, fromNested.chickens().get(0).tier());
        assertEquals(fromNested, ConfigDocument.parse(fromNested.toCanonicalJson()));
        assertEquals(fromNested, ConfigDocument.parse(ConfigDocument.parse(flat).toCanonicalJson()));
    }
}
