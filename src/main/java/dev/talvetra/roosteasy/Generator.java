package dev.talvetra.roosteasy;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class Generator {
    public static final int MAX_CLIENT_TEXTURE_BYTES = 24 * 1024;
    public static final int MAX_SYNC_TEXTURE_BYTES = 900 * 1024;
    public static final String NO_ROOST_CONFIG_WARNING = "No Roost chicken_config_v*.json was found in config/roostultimate or crlib. "
        + "On first launch, let Roost Ultimate/CRLib create its config, then restart once.";

    public enum SideMode { BOOT, SERVER, CLIENT }

    private Generator() {
    }

    public static Path ownDir(Path gameRoot) {
        return gameRoot.resolve("config/roost_easy_chickens");
    }

    public static Path easyConfig(Path gameRoot) {
        return ownDir(gameRoot).resolve("chickens.json");
    }

    public static Path texturesDir(Path gameRoot) {
        return ownDir(gameRoot).resolve("textures");
    }

    public static Path roostConfig(Path gameRoot) {
        try {
            RoostLayout layout = RoostLayout.detect(gameRoot);
            if (layout != null) {
                return layout.configFile();
            }
        } catch (IOException ignored) {
        }
        return gameRoot.resolve("config/roostultimate/chicken_config_v7.json");
    }

    public static synchronized GenerationResult generate(Path gameRoot, SideMode mode) throws Exception {
        Path own = ownDir(gameRoot);
        Path easyConfig = easyConfig(gameRoot);
        Path state = own.resolve("generated_ids.json");
        Path kubeScript = gameRoot.resolve("kubejs").resolve("server_scripts/zzzz_roost_easy_chickens_generated.js");
        Path legacyKubeScript = gameRoot.resolve("kubejs").resolve("server_scripts/zzzz_roost_easy_chickens_v2_generated.js");
        Path lastRun = own.resolve("last-run.log");

        List<String> logs = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        Files.createDirectories(own);
        Files.createDirectories(texturesDir(gameRoot));

        log(logs, "Roost Easy Chickens v" + RoostEasyChickens.VERSION + " [" + mode + "]");
        log(logs, "Game root: " + gameRoot);

        if (Files.notExists(easyConfig)) {
            Files.writeString(easyConfig, defaultConfig(), StandardCharsets.UTF_8);
            log(logs, "Created initial config: " + gameRoot.relativize(easyConfig));
        }
        String sourceJson = Files.readString(easyConfig, StandardCharsets.UTF_8);
        ConfigDocument config = ConfigDocument.parse(sourceJson);
        if (!looksV2(sourceJson)) {
            Path backup = own.resolve("chickens.v1.backup.json");
            if (Files.notExists(backup)) {
                Files.copy(easyConfig, backup);
            }
            Files.writeString(easyConfig, config.toCanonicalJson(), StandardCharsets.UTF_8);
            log(logs, "V1 config automatically migrated to V2 format (backup: chickens.v1.backup.json)");
        }

        Set<String> previousIds = readPreviousIds(state);
        Set<String> currentIds = config.enabledIds();
        RoostLayout roostLayout = RoostLayout.detect(gameRoot);
        if (roostLayout == null) {
            warnings.add(NO_ROOST_CONFIG_WARNING);
            log(logs, "WARNING: " + NO_ROOST_CONFIG_WARNING);
            boolean changed = !currentIds.isEmpty();
            List<String> changes = changed ? List.of("the base Roost config did not exist when REC started") : List.of();
            Files.writeString(lastRun, String.join(System.lineSeparator(), logs) + System.lineSeparator(), StandardCharsets.UTF_8);
            return new GenerationResult(config, previousIds, currentIds, changed, changes, List.copyOf(logs), List.copyOf(warnings));
        }
        Path roostConfig = roostLayout.configFile();
        Path roostTextureRoot = roostLayout.resourceRoot();

        log(logs, "Detected Roost backend: " + roostLayout.describe(gameRoot));

        String bootSignature = restartSignature(config);
        String storedBootSignature = readBootSignature(state);
        boolean bootRestartRequired = mode != SideMode.BOOT && storedBootSignature != null
            && !storedBootSignature.equals(bootSignature);
        List<String> bootChanges = bootRestartRequired
            ? List.of("id/tier/output/egg/mob type or texture reference changed since the last boot")
            : List.of();

        List<Object> roostRoot = MiniJson.asArray(MiniJson.parse(Files.readString(roostConfig, StandardCharsets.UTF_8)), roostConfig.getFileName().toString());
        Map<String, Map<String, Object>> roostIndex = indexRoost(roostRoot);

        for (String oldId : previousIds) {
            if (!currentIds.contains(oldId)) {
                roostRoot.removeIf(o -> o instanceof Map<?, ?> m && oldId.equals(str(m.get("id"))));
                roostIndex.remove(oldId);
                log(logs, "Removed disabled chicken: " + oldId);
            }
        }

        List<ChickenSpec> pending = new ArrayList<>();
        for (ChickenSpec spec : config.chickens()) {
            if (spec.enabled()) {
                pending.add(spec);
            }
        }

        // Chickens may use other managed chickens as texture templates, so resolve in passes
        // until no further progress is made.
        List<ResolvedChicken> resolved = new ArrayList<>();
        int guard = pending.size() + 1;
        while (!pending.isEmpty() && guard-- > 0) {
            int before = pending.size();
            Iterator<ChickenSpec> it = pending.iterator();
            while (it.hasNext()) {
                ChickenSpec spec = it.next();
                Map<String, Object> template = roostIndex.get(spec.textureFrom());
                if (template == null && roostIndex.containsKey(spec.id())) {
                    template = roostIndex.get(spec.id());
                }
                if (template == null) {
                    continue;
                }

                Map<String, Object> chicken = copyCoreChickenFields(template);
                chicken.put("ChickenName", spec.name());
                chicken.put("id", spec.id());
                chicken.put("dropitem", spec.outputItem());
                chicken.put("tier", (long) spec.tier());
                chicken.put("eggtime", (long) spec.eggTime());
                if (spec.mobType() != null) {
                    chicken.put("MobOrMonster", spec.mobType());
                }

                String itemTexture = str(chicken.get("itemtexture"));
                String mobTexture = str(chicken.get("mobtexture"));
                if (spec.textureItemFile() != null) {
                    itemTexture = "rec_" + spec.shortId() + "_item";
                    copyCustomTexture(gameRoot, spec.textureItemFile(),
                            roostTextureRoot.resolve("assets/chicken_roost/textures/block/" + itemTexture + ".png"));
                }
                if (spec.textureMobFile() != null) {
                    mobTexture = "rec_" + spec.shortId() + "_mob";
                    copyCustomTexture(gameRoot, spec.textureMobFile(),
                            roostTextureRoot.resolve("assets/chicken_roost/textures/entities/" + mobTexture + ".png"));
                }
                if (itemTexture == null || mobTexture == null) {
                    throw new IllegalArgumentException("Texture template " + spec.textureFrom() + " does not contain itemtexture/mobtexture");
                }

                chicken.put("itemtexture", itemTexture);
                chicken.put("mobtexture", mobTexture);
                Map<String, Object> old = roostIndex.get(spec.id());
                if (old != null) {
                    roostRoot.set(roostRoot.indexOf(old), chicken);
                } else {
                    roostRoot.add(chicken);
                }
                roostIndex.put(spec.id(), chicken);
                resolved.add(new ResolvedChicken(spec, chicken));
                log(logs, "OK " + spec.id() + " -> " + spec.outputCount() + "x " + spec.outputItem()
                    + " | tier " + spec.tier() + " | texture " + textureDescription(spec));
                it.remove();
            }
            if (pending.size() == before) {
                break;
            }
        }

        if (!pending.isEmpty()) {
            ChickenSpec missing = pending.get(0);
            throw new IllegalArgumentException("'" + missing.id() + "' uses texture.from='" + missing.textureFrom()
                + "', but that ID does not exist or creates a circular dependency.");
        }

        Files.copy(roostConfig, own.resolve("backup_" + roostConfig.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(roostConfig, MiniJson.stringify(roostRoot), StandardCharsets.UTF_8);
        generateModels(roostTextureRoot, resolved, previousIds, currentIds);
        generateLang(roostTextureRoot, resolved, previousIds, currentIds, "pt_br.json");
        generateLang(roostTextureRoot, resolved, previousIds, currentIds, "en_us.json");
        if (mode != SideMode.CLIENT) {
            Files.deleteIfExists(legacyKubeScript);
            generateKubeFallback(kubeScript, resolved);
        }
        writeState(state, currentIds, mode == SideMode.BOOT ? bootSignature : storedBootSignature);

        log(logs, "Finished: " + resolved.size() + " managed chicken(s).");
        if (bootRestartRequired) {
            log(logs, "Boot-dependent change detected: restart the server and clients.");
        }
        for (String warning : warnings) {
            log(logs, "WARNING: " + warning);
        }
        Files.writeString(lastRun, String.join(System.lineSeparator(), logs) + System.lineSeparator(), StandardCharsets.UTF_8);
        return new GenerationResult(config, previousIds, currentIds, bootRestartRequired, List.copyOf(bootChanges), List.copyOf(logs), List.copyOf(warnings));
    }

    public static ConfigDocument loadConfig(Path gameRoot) throws IOException {
        return ConfigDocument.parse(Files.readString(easyConfig(gameRoot), StandardCharsets.UTF_8));
    }

    public static void writeConfig(Path gameRoot, String json) throws IOException {
        ConfigDocument document = ConfigDocument.parse(json);
        Files.createDirectories(ownDir(gameRoot));
        Files.writeString(easyConfig(gameRoot), document.toCanonicalJson(), StandardCharsets.UTF_8);
    }

    public static Map<String, byte[]> readReferencedTextures(Path gameRoot, ConfigDocument config, int maxBytesPerFile) throws IOException {
        Map<String, byte[]> out = new LinkedHashMap<>();
        Set<String> names = referencedTextureNames(config);
        long total = 0;
        for (String name : names) {
            if (!safePngName(name)) {
                continue;
            }
            Path file = texturesDir(gameRoot).resolve(name);
            if (Files.notExists(file) || !Files.isRegularFile(file)) {
                continue;
            }
            long size = Files.size(file);
            if (size > maxBytesPerFile) {
                throw new IllegalArgumentException("Texture " + name + " exceeds " + maxBytesPerFile + " bytes");
            }
            total += size;
            if (total > 8L * 1024L * 1024L) {
                throw new IllegalArgumentException("REC textures exceed 8 MB in total");
            }
            out.put(name, Files.readAllBytes(file));
        }
        return out;
    }

    public static void storeTexture(Path gameRoot, String fileName, byte[] bytes, int maxBytes) throws IOException {
        if (!safePngName(fileName)) {
            throw new IllegalArgumentException("Invalid texture name: " + fileName);
        }
        if (bytes == null || bytes.length == 0 || bytes.length > maxBytes) {
            throw new IllegalArgumentException("Texture " + fileName + " must be between 1 and " + maxBytes + " bytes");
        }
        if (!looksLikePng(bytes)) {
            throw new IllegalArgumentException("File does not appear to be a PNG: " + fileName);
        }
        Files.createDirectories(texturesDir(gameRoot));
        Path target = texturesDir(gameRoot).resolve(fileName).normalize();
        if (!target.getParent().equals(texturesDir(gameRoot).normalize())) {
            throw new IllegalArgumentException("Invalid texture path");
        }
        Files.write(target, bytes);
        try {
            if (ImageIO.read(target.toFile()) == null) {
                throw new IllegalArgumentException("Unreadable PNG: " + fileName);
            }
        } catch (Throwable e) {
            Files.deleteIfExists(target);
            if (e instanceof IllegalArgumentException iae) {
                throw iae;
            }
            throw new IllegalArgumentException("Unreadable PNG: " + fileName + " (" + e.getMessage() + ")");
        }
    }

    public static boolean safePngName(String name) {
        return name != null && name.matches("[A-Za-z0-9._-]+\\.png");
    }

    public static Set<String> referencedTextureNames(ConfigDocument config) {
        Set<String> names = new LinkedHashSet<>();
        for (ChickenSpec spec : config.chickens()) {
            if (spec.textureItemFile() != null) {
                names.add(spec.textureItemFile());
            }
            if (spec.textureMobFile() != null) {
                names.add(spec.textureMobFile());
            }
        }
        return names;
    }

    private static boolean looksLikePng(byte[] b) {
        return b.length >= 8 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                && b[4] == '\r' && b[5] == '\n' && b[6] == 0x1A && b[7] == '\n';
    }

    public static void writeError(Path gameRoot, Throwable error) {
        try {
            Files.createDirectories(ownDir(gameRoot));
            StringWriter sw = new StringWriter();
            error.printStackTrace(new PrintWriter(sw));
            Files.writeString(ownDir(gameRoot).resolve("last-error.log"), sw.toString(), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    private static boolean looksV2(String raw) {
        try {
            Object root = MiniJson.parse(raw);
            return MiniJson.asObject(root, "config").get("version") instanceof Number number && number.intValue() >= 2;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void copyCustomTexture(Path gameRoot, String fileName, Path destination) throws IOException {
        Path source = texturesDir(gameRoot).resolve(fileName).normalize();
        if (!source.getParent().equals(texturesDir(gameRoot).normalize()) || Files.notExists(source)) {
            throw new IllegalArgumentException("Custom texture not found: config/roost_easy_chickens/textures/" + fileName);
        }
        Files.createDirectories(destination.getParent());
        Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
    }

    private static String textureDescription(ChickenSpec spec) {
        if (spec.hasCustomTexture()) {
            return "custom";
        }
        return "from " + spec.textureFrom();
    }

    private static Map<String, Map<String, Object>> indexRoost(List<Object> root) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (Object raw : root) {
            if (raw instanceof Map<?, ?>) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) raw;
                String id = str(map.get("id"));
                if (id != null) {
                    out.put(id, map);
                }
            }
        }
        return out;
    }

    private static void generateModels(Path resourceRoot, List<ResolvedChicken> chickens, Set<String> previousIds, Set<String> currentIds) throws IOException {
        Path itemDir = resourceRoot.resolve("assets/chicken_roost/models/item");
        Files.createDirectories(itemDir);
        for (String id : previousIds) {
            if (!currentIds.contains(id)) {
                Files.deleteIfExists(itemDir.resolve(id + ".json"));
            }
        }
        for (ResolvedChicken chicken : chickens) {
            Files.writeString(itemDir.resolve(chicken.spec.id() + ".json"),
                    "{\n  \"parent\": \"chicken_roost:item/c_chickenbase\"\n}\n", StandardCharsets.UTF_8);
        }
    }

    private static void generateLang(Path resourceRoot, List<ResolvedChicken> chickens, Set<String> previousIds, Set<String> currentIds, String fileName) throws IOException {
        Path langDir = resourceRoot.resolve("assets/chicken_roost/lang");
        Files.createDirectories(langDir);
        Path file = langDir.resolve(fileName);
        Map<String, Object> lang = new LinkedHashMap<>();
        if (Files.exists(file)) {
            try {
                lang.putAll(MiniJson.asObject(MiniJson.parse(Files.readString(file, StandardCharsets.UTF_8)), fileName));
            } catch (Throwable error) {
                throw new IOException("Cannot read " + file + ": " + error.getMessage(), error);
            }
        }
        for (String oldId : previousIds) {
            if (!currentIds.contains(oldId)) {
                lang.remove("item.chicken_roost." + oldId);
                lang.remove("entity.chicken_roost." + oldId);
            }
        }
        for (ResolvedChicken chicken : chickens) {
            lang.put("item.chicken_roost." + chicken.spec.id(), chicken.spec.name());
            lang.put("entity.chicken_roost." + chicken.spec.id(), chicken.spec.name());
        }
        Files.writeString(file, MiniJson.stringify(lang), StandardCharsets.UTF_8);
    }

    private static void generateKubeFallback(Path script, List<ResolvedChicken> chickens) throws IOException {
        Files.createDirectories(script.getParent());
        StringBuilder sb = new StringBuilder();
        sb.append("// GENERATED by Roost Easy Chickens " + RoostEasyChickens.VERSION + ". DO NOT EDIT.\n");
        sb.append("// KubeJS integration: recipes/tags for chickens managed by REC.\n\n");
        sb.append("ServerEvents.recipes((event) => {\n");
        for (ResolvedChicken ch : chickens) {
            ChickenSpec s = ch.spec;
            String out = "chicken_roost:" + s.id();
            sb.append("  event.remove({ id: 'ftb:roosts/breeding/").append(esc(s.id())).append("' });\n");
            sb.append("  event.remove({ id: 'ftb:roosts/copying/").append(esc(s.id())).append("' });\n");
            sb.append("  event.remove({ id: 'ftb:roosts/roost/").append(esc(s.id())).append("' });\n");
            sb.append("  event.remove({ id: 'roost_easy_chickens:breeding/").append(esc(s.id())).append("' });\n");
            sb.append("  event.remove({ id: 'roost_easy_chickens:copying/").append(esc(s.id())).append("' });\n");
            sb.append("  event.remove({ id: 'roost_easy_chickens:roost/").append(esc(s.id())).append("' });\n");
            if (s.hasBreeding()) {
                sb.append("  event.custom({ type:'chicken_roost:basic_breeding', food:{tag:'c:seeds/tier").append(s.breedingSeedTier()).append("orup'}, ")
                        .append("'left-chicken':{item:'chicken_roost:").append(esc(s.parent1())).append("'}, ")
                        .append("'right-chicken':{item:'chicken_roost:").append(esc(s.parent2())).append("'}, ")
                        .append("time:").append(s.breedingTime()).append(", output:{item:'").append(out).append("'} })")
                        .append(".id('roost_easy_chickens:breeding/").append(esc(s.id())).append("');\n");
            }
            if (s.copyEnabled()) {
                sb.append("  event.custom({ type:'chicken_roost:basic_breeding', food:{tag:'c:seeds/tier").append(s.copySeedTier()).append("orup'}, ")
                        .append("'left-chicken':{item:'").append(out).append("'}, ")
                        .append("'right-chicken':{item:'").append(out).append("'}, ")
                        .append("time:").append(s.copyTime()).append(", output:{item:'").append(out).append("'} })")
                        .append(".id('roost_easy_chickens:copying/").append(esc(s.id())).append("');\n");
            }
            sb.append("  event.custom({ type:'chicken_roost:roost_output', food:{tag:'c:seeds/tier").append(s.roostSeedTier()).append("orup'}, ")
                    .append("chicken:{item:'").append(out).append("'}, time:").append(s.roostTime()).append(", output:{item:'")
                    .append(esc(s.outputItem())).append("', count:").append(s.outputCount()).append("} })")
                    .append(".id('roost_easy_chickens:roost/").append(esc(s.id())).append("');\n\n");
        }
        sb.append("});\n\nServerEvents.tags('item', (event) => {\n");
        for (ResolvedChicken ch : chickens) {
            ChickenSpec s = ch.spec;
            sb.append("  event.add('c:roost/tier").append(s.tier()).append("', 'chicken_roost:").append(esc(s.id())).append("');\n");
            sb.append("  event.add('c:roost/tiered', 'chicken_roost:").append(esc(s.id())).append("');\n");
            sb.append("  event.add('c:roost/chicken', 'chicken_roost:").append(esc(s.id())).append("');\n");
        }
        sb.append("});\n");
        Files.writeString(script, sb.toString(), StandardCharsets.UTF_8);
    }

    private static Set<String> readPreviousIds(Path state) throws IOException {
        Set<String> ids = new LinkedHashSet<>();
        if (!Files.exists(state)) {
            return ids;
        }
        try {
            Object root = MiniJson.parse(Files.readString(state, StandardCharsets.UTF_8));
            Object idsRaw = MiniJson.asObject(root, "generated_ids.json").get("ids");
            if (idsRaw instanceof List<?> list) {
                for (Object o : list) {
                    if (o instanceof String s) {
                        ids.add(s);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return ids;
    }

    private static String readBootSignature(Path state) throws IOException {
        if (!Files.exists(state)) {
            return null;
        }
        try {
            Object root = MiniJson.parse(Files.readString(state, StandardCharsets.UTF_8));
            Object signature = MiniJson.asObject(root, "generated_ids.json").get("boot_signature");
            return signature instanceof String s && !s.isBlank() ? s : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void writeState(Path state, Set<String> ids, String bootSignature) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", 2L);
        data.put("ids", new ArrayList<>(ids));
        if (bootSignature != null) {
            data.put("boot_signature", bootSignature);
        }
        Files.writeString(state, MiniJson.stringify(data), StandardCharsets.UTF_8);
    }

    // Fingerprint of the fields that only take effect after a full restart.
    private static String restartSignature(ConfigDocument config) {
        StringBuilder sb = new StringBuilder();
        for (ChickenSpec s : config.chickens()) {
            if (!s.enabled()) {
                continue;
            }
            sb.append(s.id()).append('|').append(s.tier()).append('|').append(s.outputItem()).append('|')
                    .append(s.eggTime()).append('|').append(s.mobType() == null ? "" : s.mobType()).append('|')
                    .append(s.textureFrom()).append('|')
                    .append(s.textureItemFile() == null ? "" : s.textureItemFile()).append('|')
                    .append(s.textureMobFile() == null ? "" : s.textureMobFile()).append('\n');
        }
        return Integer.toHexString(sb.toString().hashCode()) + ":" + sb.length();
    }

    private static void log(List<String> logs, String message) {
        String line = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + " " + message;
        logs.add(line);
        System.out.println(RoostEasyChickens.PREFIX + message);
    }

    private static String str(Object o) {
        return o instanceof String s ? s : null;
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String defaultConfig() {
        return "{\n  \"version\": 2,\n  \"chickens\": []\n}\n";
    }

    private static Map<String, Object> copyCoreChickenFields(Map<String, Object> template) {
        Map<String, Object> out = new LinkedHashMap<>();
        String[] keys = {
                "ChickenName", "MobOrMonster", "id", "itemtexture", "mobtexture", "dropitem", "eggtime", "tier",
                "CanGetFireDamage", "CanGetProjectileDamage", "CanGetExplosionDamage", "CanGetFallDamage",
                "CanGetDrowningDamage", "CanGetFreezingDamage", "CanGetLightningDamage", "CanGetWitherDamage"
        };
        for (String key : keys) {
            if (template.containsKey(key)) {
                out.put(key, MiniJson.deepCopy(template.get(key)));
            }
        }
        return out;
    }

    private record ResolvedChicken(ChickenSpec spec, Map<String, Object> roostData) {
    }
}
