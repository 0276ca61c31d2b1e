/*
 * Carries the chicken config editor between server and client as custom network payloads. The
 * server sends the canonical config JSON gzip-compressed, along with texture bytes and result
 * messages. A client sends an edited config back gzip-compressed for validation or saving, plus
 * texture uploads and simple named actions. Server handlers require permission level 2, then use
 * Generator and Validator on the instance root before they write, regenerate, resync every player
 * and either run a reload or ask for a restart. Client handlers forward each payload by reflection
 * to static methods of a client-side bridge class, and the codecs, gzip and gunzip share one set
 * of size limits.
 */
package dev.talvetra.roosteasy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class RecNetwork {
    /**
     * Cap on the compressed bytes in any server-to-client array, 900 KiB = 921,600 bytes; it is
     * also the largest input gunzip accepts.
     */
    private static final int MAX_S2C_BYTES = 900 * 1024;
    /**
     * Cap on compressed config bytes sent by a client, 28 KiB = 28,672 bytes; gzipForClient checks
     * it before sending, and the save and validate codecs check it again when decoding.
     */
    private static final int MAX_C2S_BYTES = 28 * 1024;
    /**
     * Cap on the UTF-8 config size before compression, 2 MiB = 2,097,152 bytes; both gzip and
     * gunzip check it.
     */
    private static final int MAX_UNCOMPRESSED_CONFIG = 2 * 1024 * 1024;
    /**
     * Maximum characters for a texture name in both texture payloads.
     */
    private static final int MAX_NAME = 160;
    /**
     * Maximum characters for a message; limitMessage trims report text to fit under it.
     */
    private static final int MAX_MESSAGE = 32_767;

    /**
     * Not instantiable; every member is static.
     */
    private RecNetwork() {
    }

    /**
     * Registers four server-to-client and four client-to-server payload types with their codecs
     * and handlers; the lambdas pass the context through, but only the server handlers read the
     * player from it.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All eight payloads are registered under the version string "2" given to this registrar.
        final PayloadRegistrar r = event.registrar("2");

        r.commonToClient(OpenEditorPayload.TYPE, OpenEditorPayload.CODEC,
                (payload, ctx) -> handleOpenClient(payload, ctx));

        r.commonToClient(ConfigSyncPayload.TYPE, ConfigSyncPayload.CODEC,
                (payload, ctx) -> handleConfigSyncClient(payload, ctx));

        r.commonToClient(TextureSyncPayload.TYPE, TextureSyncPayload.CODEC,
                (payload, ctx) -> handleTextureSyncClient(payload, ctx));

        r.commonToClient(ResultPayload.TYPE, ResultPayload.CODEC,
                (payload, ctx) -> handleResultClient(payload, ctx));

        r.commonToServer(SaveConfigPayload.TYPE, SaveConfigPayload.CODEC,
                (payload, ctx) -> handleSaveServer(payload, ctx));

        r.commonToServer(ValidateConfigPayload.TYPE, ValidateConfigPayload.CODEC,
                (payload, ctx) -> handleValidateServer(payload, ctx));

        r.commonToServer(TextureUploadPayload.TYPE, TextureUploadPayload.CODEC,
                (payload, ctx) -> handleTextureUploadServer(payload, ctx));

        r.commonToServer(ActionPayload.TYPE, ActionPayload.CODEC,
                (payload, ctx) -> handleActionServer(payload, ctx));
    }

    /**
     * Opens the editor for one player with the config currently on disk and a summary of its
     * validation report; errors in the report do not block opening. Any failure, including a
     * compressed config over 921,600 bytes, goes back as a failed ResultPayload instead of the
     * editor.
     */
    public static void openEditor(ServerPlayer player) {
        try {
            ConfigDocument doc = Generator.loadConfig(RoostEasyChickens.ROOT);
            Validator.Report report = Validator.validateRuntime(RoostEasyChickens.ROOT, doc);
            byte[] gzipped = gzip(doc.toCanonicalJson());
            if (gzipped.length > MAX_S2C_BYTES) {
                throw new IllegalArgumentException("Config is too large to open in the editor");
            }
            PacketDistributor.sendToPlayer(player, new OpenEditorPayload(gzipped, report.summary()));
        } catch (Throwable t) {
            PacketDistributor.sendToPlayer(player, new ResultPayload(false, "Failed to open editor: " + safeMessage(t)));
        }
    }

    /**
     * Sends one player every texture the config references, one TextureSyncPayload each, then the
     * compressed config; because all of them go over the same connection in order, the config
     * arrives after its textures. Failures are only logged to stderr, so a player who misses a
     * sync gets no message.
     */
    public static void syncPlayer(ServerPlayer player) {
        try {
            ConfigDocument doc = Generator.loadConfig(RoostEasyChickens.ROOT);
            // The same per-array limit that the TextureSyncPayload codec decodes with is handed to
            // readReferencedTextures.
            Map<String, byte[]> textures = Generator.readReferencedTextures(RoostEasyChickens.ROOT, doc, MAX_S2C_BYTES);
            for (var entry : textures.entrySet()) {
                PacketDistributor.sendToPlayer(player, new TextureSyncPayload(entry.getKey(), entry.getValue()));
            }
            byte[] gzipped = gzip(doc.toCanonicalJson());
            if (gzipped.length > MAX_S2C_BYTES) {
                throw new IllegalArgumentException("Compressed config exceeds the sync limit");
            }
            PacketDistributor.sendToPlayer(player, new ConfigSyncPayload(gzipped));
        } catch (Throwable t) {
            System.err.println(RoostEasyChickens.PREFIX + "Failed to sync client " + player.getName().getString() + ": " + safeMessage(t));
        }
    }

    /**
     * Pushes the current disk config and textures to every online player through one syncPlayer
     * call each; a failure for one player is logged inside syncPlayer and does not stop the loop.
     */
    public static void syncAll(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncPlayer(player);
        }
    }

    /**
     * Runs on the client: uploads each referenced texture from the local textures directory, then
     * sends the save payload, in that order, so the server handles the uploads before the save
     * that references them. Names failing safePngName, missing files and files larger than
     * MAX_CLIENT_TEXTURE_BYTES are skipped without notice, and the save still goes out.
     */
    public static void sendSaveFromClient(ConfigDocument document) throws IOException {
        for (String texture : Generator.referencedTextureNames(document)) {
            if (!Generator.safePngName(texture)) {
                continue;
            }
            Path imagePath = Generator.texturesDir(RoostEasyChickens.ROOT).resolve(texture);
            // The same limit caps the TextureUploadPayload decode and is passed to storeTexture.
            if (!Files.isRegularFile(imagePath) || Files.size(imagePath) > Generator.MAX_CLIENT_TEXTURE_BYTES) {
                continue;
            }
            PacketDistributor.sendToServer(new TextureUploadPayload(texture, Files.readAllBytes(imagePath)));
        }
        // If the compressed config exceeds 28,672 bytes, the exception is thrown here, after the
        // texture uploads above have already been sent.
        PacketDistributor.sendToServer(new SaveConfigPayload(gzipForClient(document)));
    }

    /**
     * Asks the server to validate a config without saving it; the verdict comes back as a
     * ResultPayload.
     */
    public static void sendValidateFromClient(ConfigDocument document) throws IOException {
        PacketDistributor.sendToServer(new ValidateConfigPayload(gzipForClient(document)));
    }

    /**
     * Compresses on the client and refuses anything over MAX_C2S_BYTES, because the server's save
     * and validate codecs read the array with that same maximum.
     */
    private static byte[] gzipForClient(ConfigDocument document) throws IOException {
        byte[] gzipped = gzip(document.toCanonicalJson());
        if (gzipped.length > MAX_C2S_BYTES) {
            throw new IllegalArgumentException("Config became too large to send through the GUI (" + gzipped.length + " compressed bytes). Edit chickens.json on the server.");
        }
        return gzipped;
    }

    /**
     * Validates a client-sent config against the instance root without writing it; ok is true only
     * when the report has no errors, and the report text is trimmed by limitMessage.
     */
    private static void handleValidateServer(ValidateConfigPayload payload, IPayloadContext ctx) {
        // The server handlers in this class return without a reply when the context player is not
        // a ServerPlayer.
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        // Every server handler here requires permission level 2 on the player's command source.
        if (!player.createCommandSourceStack().hasPermission(2)) {
            PacketDistributor.sendToPlayer(player, new ResultPayload(false, "You do not have permission to validate chickens."));
            return;
        }
        try {
            ConfigDocument doc = ConfigDocument.parse(gunzip(payload.compressedJson()));
            Validator.Report report = Validator.validateRuntime(RoostEasyChickens.ROOT, doc);
            PacketDistributor.sendToPlayer(player, new ResultPayload(!report.hasErrors(), limitMessage(report.multiline())));
        } catch (Throwable t) {
            PacketDistributor.sendToPlayer(player, new ResultPayload(false, "Validation error: " + safeMessage(t)));
        }
    }

    /**
     * Stores one uploaded texture through Generator.storeTexture. Success sends no reply, and
     * unlike the other server handlers, a sender without permission level 2 is ignored with no
     * message.
     */
    private static void handleTextureUploadServer(TextureUploadPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!player.createCommandSourceStack().hasPermission(2)) {
            return;
        }
        try {
            Generator.storeTexture(RoostEasyChickens.ROOT, payload.name(), payload.bytes(), Generator.MAX_CLIENT_TEXTURE_BYTES);
        } catch (Throwable t) {
            PacketDistributor.sendToPlayer(player, new ResultPayload(false, "Failed to receive texture " + payload.name() + ": " + safeMessage(t)));
        }
    }

    /**
     * Full save path: decompress and parse, validate, and only on an error-free report write the
     * canonical JSON, regenerate in SERVER mode, resync all players, then either ask for a restart
     * or run the reload command as the saving player. Any exception is recorded with
     * Generator.writeError and reported as a failed result.
     */
    private static void handleSaveServer(SaveConfigPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!player.createCommandSourceStack().hasPermission(2)) {
            PacketDistributor.sendToPlayer(player, new ResultPayload(false, "You do not have permission to edit chickens."));
            return;
        }
        try {
            ConfigDocument doc = ConfigDocument.parse(gunzip(payload.compressedJson()));
            Validator.Report report = Validator.validateRuntime(RoostEasyChickens.ROOT, doc);
            // A report with errors returns here, before writeConfig, so nothing is written.
            if (report.hasErrors()) {
                PacketDistributor.sendToPlayer(player, new ResultPayload(false, limitMessage(report.multiline())));
                return;
            }
            // Writes the canonical form of the parsed document rather than the received bytes.
            Generator.writeConfig(RoostEasyChickens.ROOT, doc.toCanonicalJson());
            GenerationResult result = Generator.generate(RoostEasyChickens.ROOT, Generator.SideMode.SERVER);
            MinecraftServer server = player.getServer();
            // The sync happens before the reload or restart message, so clients get the new config
            // even when a restart is still needed.
            syncAll(server);

            if (result.restartRequired()) {
                PacketDistributor.sendToPlayer(player, new ResultPayload(true,
                        "Saved and synchronized. This change affects startup registration (ID/tier/output/egg/mob/texture): restart the server and clients."));
            } else {
                if (server != null) {
                    // Runs "reload" through the command system with the saving player's command
                    // source, so it runs with that player's permissions; it only happens when
                    // regeneration reports that no restart is needed.
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "reload");
                }
                PacketDistributor.sendToPlayer(player, new ResultPayload(true,
                        "Saved. Config/textures synchronized; recipes and tags are reloading live."));
            }
        } catch (Throwable t) {
            Generator.writeError(RoostEasyChickens.ROOT, t);
            PacketDistributor.sendToPlayer(player, new ResultPayload(false, "Save error: " + safeMessage(t)));
        }
    }

    /**
     * Runs a named action against the config on disk. Only "validate" and "reload" are recognised;
     * any other string, at most 32 characters after decoding, gets an "Unknown action" failure.
     */
    private static void handleActionServer(ActionPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!player.createCommandSourceStack().hasPermission(2)) {
            PacketDistributor.sendToPlayer(player, new ResultPayload(false, "You do not have permission."));
            return;
        }
        try {
            // The config is loaded before the switch for every action, so a config that fails to
            // load also fails "reload" through the catch below.
            ConfigDocument doc = Generator.loadConfig(RoostEasyChickens.ROOT);
            switch (payload.action()) {
                case "validate" -> {
                    Validator.Report report = Validator.validateRuntime(RoostEasyChickens.ROOT, doc);
                    PacketDistributor.sendToPlayer(player, new ResultPayload(!report.hasErrors(), limitMessage(report.multiline())));
                }
                case "reload" -> {
                    // Same regenerate, sync, then reload-or-restart sequence as handleSaveServer,
                    // but without writing the config first.
                    GenerationResult result = Generator.generate(RoostEasyChickens.ROOT, Generator.SideMode.SERVER);
                    MinecraftServer server = player.getServer();
                    syncAll(server);
                    if (result.restartRequired()) {
                        PacketDistributor.sendToPlayer(player, new ResultPayload(true,
                                "Files regenerated, but a startup-level change was detected: restart the server and clients."));
                    } else {
                        if (server != null) {
                            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "reload");
                        }
                        PacketDistributor.sendToPlayer(player, new ResultPayload(true, "REC reloaded. Datapacks/KubeJS are reloading as well."));
                    }
                }
                default -> PacketDistributor.sendToPlayer(player, new ResultPayload(false, "Unknown action: " + payload.action()));
            }
        } catch (Throwable t) {
            PacketDistributor.sendToPlayer(player, new ResultPayload(false, "Error: " + safeMessage(t)));
        }
    }

    /**
     * Client handlers hand the payload fields to the bridge; the Class array must match the bridge
     * method's declared parameter types exactly.
     */
    private static void handleOpenClient(OpenEditorPayload payload, IPayloadContext ctx) {
        invokeClient("openEditor", new Class<?>[]{byte[].class, String.class}, payload.compressedJson(), payload.message());
    }

    private static void handleTextureSyncClient(TextureSyncPayload payload, IPayloadContext ctx) {
        invokeClient("applyTextureSync", new Class<?>[]{String.class, byte[].class}, payload.name(), payload.bytes());
    }

    private static void handleConfigSyncClient(ConfigSyncPayload payload, IPayloadContext ctx) {
        invokeClient("applyConfigSync", new Class<?>[]{byte[].class}, payload.compressedJson());
    }

    private static void handleResultClient(ResultPayload payload, IPayloadContext ctx) {
        // boolean.class names the primitive parameter; invoke unboxes the Boolean from the varargs
        // array to match it.
        invokeClient("showResult", new Class<?>[]{boolean.class, String.class}, payload.ok(), payload.message());
    }

    /**
     * Looks the bridge class up by name at call time, so this class holds no compile-time
     * reference to it. The method must be public and static, because getMethod finds only public
     * methods and invoke is given a null receiver. Any failure, including a missing class or an
     * exception inside the handler, is logged and the payload is dropped.
     */
    private static void invokeClient(String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> type = Class.forName("dev.talvetra.roosteasy.client.ClientBridge");
            Method method = type.getMethod(methodName, parameterTypes);
            method.invoke(null, args);
        } catch (Throwable t) {
            System.err.println(RoostEasyChickens.PREFIX + "Client-side handler failed in " + methodName + ": " + safeMessage(t));
        }
    }

    /**
     * Encodes the text as UTF-8, rejects more than 2,097,152 bytes, and gzips it in memory; for
     * example, a 3,000,000-character ASCII config throws before any compression.
     */
    public static byte[] gzip(String text) throws IOException {
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        if (raw.length > MAX_UNCOMPRESSED_CONFIG) {
            throw new IllegalArgumentException("Config exceeds 2 MB");
        }
        // The starting buffer is the raw size capped at 32 KiB; it only sizes the first
        // allocation, and the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(raw.length, 32 * 1024));
        // Closing the gzip stream writes its trailer, so toByteArray must come after the try block
        // or the output would be incomplete.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(raw);
        }
        return out.toByteArray();
    }

    /**
     * Reverses gzip for received payloads. Null, empty or over-921,600-byte input is rejected up
     * front, and the output is counted in 8 KiB reads so that a small payload expanding past
     * 2,097,152 bytes is stopped before that chunk is buffered.
     */
    public static String gunzip(byte[] compressed) throws IOException {
        if (compressed == null || compressed.length == 0 || compressed.length > MAX_S2C_BYTES) {
            throw new IllegalArgumentException("Invalid config payload");
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed)); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            int total = 0;
            while ((read = in.read(buffer)) >= 0) {
                total += read;
                // Example: after 256 full reads the total is 2,097,152, which is still allowed;
                // one more byte makes it exceed the cap and throws.
                if (total > MAX_UNCOMPRESSED_CONFIG) {
                    throw new IllegalArgumentException("Decompressed config exceeds 2 MB");
                }
                out.write(buffer, 0, read);
            }
            // The bytes are decoded as UTF-8 only after the whole stream is read, so a multi-byte
            // character split across two reads still decodes correctly.
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Trims text for a ResultPayload to MAX_MESSAGE characters; null becomes empty. A
     * 40,000-character report keeps its first 32,747 characters plus the 16-character "\n...
     * (truncated)" suffix, 32,763 in total, under the 32,767 limit.
     */
    private static String limitMessage(String message) {
        if (message == null) {
            return "";
        }
        if (message.length() <= MAX_MESSAGE) {
            return message;
        }
        return message.substring(0, MAX_MESSAGE - 20) + "\n... (truncated)";
    }

    /**
     * Falls back to the exception's simple class name when the message is null or blank, so a bare
     * NullPointerException reports as "NullPointerException" rather than "null".
     */
    static String safeMessage(Throwable throwable) {
        String text = throwable.getMessage();
        return text == null || text.isBlank() ? throwable.getClass().getSimpleName() : text;
    }

    /**
     * Editor-opening payload: the compressed config plus the validation summary; decoding caps the
     * array at 921,600 bytes and the message at 32,767 characters.
     */
    public record OpenEditorPayload(byte[] compressedJson, String message) implements CustomPacketPayload {
        public static final Type<OpenEditorPayload> TYPE = new Type<>(rl("open_editor"));
        public static final StreamCodec<FriendlyByteBuf, OpenEditorPayload> CODEC = new StreamCodec<>() {
            @Override
            public OpenEditorPayload decode(FriendlyByteBuf buf) {
                return new OpenEditorPayload(buf.readByteArray(MAX_S2C_BYTES), buf.readUtf(MAX_MESSAGE));
            }

            @Override
            public void encode(FriendlyByteBuf buf, OpenEditorPayload payload) {
                buf.writeByteArray(payload.compressedJson);
                buf.writeUtf(payload.message, MAX_MESSAGE);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sync payload carrying only the compressed config, capped at MAX_S2C_BYTES when decoded; the
     * bridge's applyConfigSync receives the bytes still compressed.
     */
    public record ConfigSyncPayload(byte[] compressedJson) implements CustomPacketPayload {
        public static final Type<ConfigSyncPayload> TYPE = new Type<>(rl("config_sync"));
        public static final StreamCodec<FriendlyByteBuf, ConfigSyncPayload> CODEC = new StreamCodec<>() {
            @Override
            public ConfigSyncPayload decode(FriendlyByteBuf buf) {
                return new ConfigSyncPayload(buf.readByteArray(MAX_S2C_BYTES));
            }

            @Override
            public void encode(FriendlyByteBuf buf, ConfigSyncPayload payload) {
                buf.writeByteArray(payload.compressedJson);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * One texture per payload, with a name of up to 160 characters and up to 921,600 bytes,
     * written and read in that order.
     */
    public record TextureSyncPayload(String name, byte[] bytes) implements CustomPacketPayload {
        public static final Type<TextureSyncPayload> TYPE = new Type<>(rl("texture_sync"));
        public static final StreamCodec<FriendlyByteBuf, TextureSyncPayload> CODEC = new StreamCodec<>() {
            @Override
            public TextureSyncPayload decode(FriendlyByteBuf buf) {
                return new TextureSyncPayload(buf.readUtf(MAX_NAME), buf.readByteArray(MAX_S2C_BYTES));
            }

            @Override
            public void encode(FriendlyByteBuf buf, TextureSyncPayload payload) {
                buf.writeUtf(payload.name, MAX_NAME);
                buf.writeByteArray(payload.bytes);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Save request; decoding caps the array at 28,672 bytes, matching gzipForClient's check on the
     * sending side.
     */
    public record SaveConfigPayload(byte[] compressedJson) implements CustomPacketPayload {
        public static final Type<SaveConfigPayload> TYPE = new Type<>(rl("save_config"));
        public static final StreamCodec<FriendlyByteBuf, SaveConfigPayload> CODEC = new StreamCodec<>() {
            @Override
            public SaveConfigPayload decode(FriendlyByteBuf buf) {
                return new SaveConfigPayload(buf.readByteArray(MAX_C2S_BYTES));
            }

            @Override
            public void encode(FriendlyByteBuf buf, SaveConfigPayload payload) {
                buf.writeByteArray(payload.compressedJson);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Validate request with the same 28,672-byte cap as the save request.
     */
    public record ValidateConfigPayload(byte[] compressedJson) implements CustomPacketPayload {
        public static final Type<ValidateConfigPayload> TYPE = new Type<>(rl("validate_config"));
        public static final StreamCodec<FriendlyByteBuf, ValidateConfigPayload> CODEC = new StreamCodec<>() {
            @Override
            public ValidateConfigPayload decode(FriendlyByteBuf buf) {
                return new ValidateConfigPayload(buf.readByteArray(MAX_C2S_BYTES));
            }

            @Override
            public void encode(FriendlyByteBuf buf, ValidateConfigPayload payload) {
                buf.writeByteArray(payload.compressedJson);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Upload of one texture from the client, encoded name first and then bytes, like
     * TextureSyncPayload.
     */
    public record TextureUploadPayload(String name, byte[] bytes) implements CustomPacketPayload {
        public static final Type<TextureUploadPayload> TYPE = new Type<>(rl("texture_upload"));
        public static final StreamCodec<FriendlyByteBuf, TextureUploadPayload> CODEC = new StreamCodec<>() {
            @Override
            public TextureUploadPayload decode(FriendlyByteBuf buf) {
                // The same limit as in sendSaveFromClient and handleTextureUploadServer.
                return new TextureUploadPayload(buf.readUtf(MAX_NAME), buf.readByteArray(Generator.MAX_CLIENT_TEXTURE_BYTES));
            }

            @Override
            public void encode(FriendlyByteBuf buf, TextureUploadPayload payload) {
                buf.writeUtf(payload.name, MAX_NAME);
                buf.writeByteArray(payload.bytes);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Action name, limited to 32 characters on both encode and decode.
     */
    public record ActionPayload(String action) implements CustomPacketPayload {
        public static final Type<ActionPayload> TYPE = new Type<>(rl("action"));
        public static final StreamCodec<FriendlyByteBuf, ActionPayload> CODEC = new StreamCodec<>() {
            @Override
            public ActionPayload decode(FriendlyByteBuf buf) {
                return new ActionPayload(buf.readUtf(32));
            }

            @Override
            public void encode(FriendlyByteBuf buf, ActionPayload payload) {
                buf.writeUtf(payload.action, 32);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server reply shown on the client; the ok flag is written first, then the message.
     */
    public record ResultPayload(boolean ok, String message) implements CustomPacketPayload {
        public static final Type<ResultPayload> TYPE = new Type<>(rl("result"));
        public static final StreamCodec<FriendlyByteBuf, ResultPayload> CODEC = new StreamCodec<>() {
            @Override
            public ResultPayload decode(FriendlyByteBuf buf) {
                return new ResultPayload(buf.readBoolean(), buf.readUtf(MAX_MESSAGE));
            }

            @Override
            public void encode(FriendlyByteBuf buf, ResultPayload payload) {
                buf.writeBoolean(payload.ok);
                // A null message is sent as an empty string, so a record built with a null message
                // still encodes.
                buf.writeUtf(payload.message == null ? "" : payload.message, MAX_MESSAGE);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Builds payload ids in the mod's namespace; for example, "result" becomes
     * roost_easy_chickens:result.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath(RoostEasyChickens.MOD_ID, path);
    }

    private static StreamCodec<FriendlyByteBuf, byte[]> bytesCodec(int max) {
        return new StreamCodec<>() {
            @Override
            public byte[] decode(FriendlyByteBuf buf) {
                return buf.readByteArray(max);
            }

            @Override
            public void encode(FriendlyByteBuf buf, byte[] value) {
                buf.writeByteArray(value);
            }
        };
    }
}
