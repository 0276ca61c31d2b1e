package dev.talvetra.roosteasy;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /rec editor, /rec validate and /rec reload, for permission level 2.
 */
public final class RecCommands {
    private RecCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("rec")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("editor").executes(context -> {
                    RecNetwork.openEditor(context.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("validate").executes(context -> validate(context.getSource())))
                .then(Commands.literal("reload").executes(context -> reload(context.getSource()))));
    }

    private static int validate(CommandSourceStack source) {
        try {
            Validator.Report report = Validator.validateRuntime(RoostEasyChickens.ROOT, Generator.loadConfig(RoostEasyChickens.ROOT));
            if (report.hasErrors()) {
                source.sendFailure(Component.literal(report.multiline()));
                return 0;
            }
            source.sendSuccess(() -> Component.literal(report.multiline()), false);
            return 1;
        } catch (Throwable t) {
            return fail(source, t);
        }
    }

    /** As the editor's reload action: regenerate, sync every player, then restart notice or live reload. */
    private static int reload(CommandSourceStack source) {
        try {
            GenerationResult result = Generator.generate(RoostEasyChickens.ROOT, Generator.SideMode.SERVER);
            MinecraftServer server = source.getServer();
            RecNetwork.syncAll(server);
            if (result.restartRequired()) {
                source.sendSuccess(() -> Component.literal("Files regenerated, but a startup-level change was detected: restart the server and clients."), true);
            } else {
                if (server != null) {
                    server.getCommands().performPrefixedCommand(source, "reload");
                }
                source.sendSuccess(() -> Component.literal("REC reloaded. Datapacks/KubeJS are reloading as well."), true);
            }
            return 1;
        } catch (Throwable t) {
            return fail(source, t);
        }
    }

    private static int fail(CommandSourceStack source, Throwable t) {
        source.sendFailure(Component.literal("Error: " + RecNetwork.safeMessage(t)));
        return 0;
    }
}
