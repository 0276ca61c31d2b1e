package dev.talvetra.roosteasy;

import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(RoostEasyChickens.MOD_ID)
public final class RoostEasyChickens {
    public static final String MOD_ID = "roost_easy_chickens";
    public static final String VERSION = "2.1.1";
    public static final String PREFIX = "[Roost Easy Chickens] ";
    /**
     * The process working directory, made absolute and normalized. The mod constructor and
     * handlers resolve all config and texture files against it.
     */
    public static final Path ROOT = Path.of("").toAbsolutePath().normalize();

    public RoostEasyChickens(IEventBus modBus) {
        modBus.addListener(RecNetwork::register);
        try {
            // Boot-time generation; failures are logged and recorded instead of aborting mod construction.
            Generator.generate(ROOT, Generator.SideMode.BOOT);
        } catch (Throwable t) {
            System.err.println(PREFIX + "BOOT ERROR: " + t.getMessage());
            t.printStackTrace(System.err);
            Generator.writeError(ROOT, t);
        }
    }

    // Command-line entry point; the optional first argument is the instance directory.
    public static void main(String[] args) throws Exception {
        Path root = args.length > 0 ? Path.of(args[0]).toAbsolutePath().normalize() : ROOT;
        // Runs in SERVER mode rather than BOOT, and unlike the constructor, lets errors propagate.
        Generator.generate(root, Generator.SideMode.SERVER);
    }
}
