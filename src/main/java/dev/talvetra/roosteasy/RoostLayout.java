package dev.talvetra.roosteasy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Where the Roost mod keeps its chicken config: the highest chicken_config_v<N>.json in
 * config/roostultimate, else in config/crlib. Its folder is the root of the generated assets.
 */
public record RoostLayout(Path configFile) {
    private static final Pattern CONFIG_NAME = Pattern.compile("chicken_config_v(\\d{1,9})\\.json");

    public static RoostLayout detect(Path gameRoot) throws IOException {
        for (String folder : List.of("config/roostultimate", "config/crlib")) {
            Path dir = gameRoot.resolve(folder);
            if (!Files.isDirectory(dir)) continue;
            Path best = null;
            int bestVersion = -1;
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Matcher m = CONFIG_NAME.matcher(file.getFileName().toString());
                    if (m.matches() && Files.isRegularFile(file) && Integer.parseInt(m.group(1)) > bestVersion) {
                        best = file;
                        bestVersion = Integer.parseInt(m.group(1));
                    }
                }
            }
            if (best != null) return new RoostLayout(best);
        }
        return null;
    }

    public Path resourceRoot() {
        return configFile.getParent();
    }

    public String describe(Path gameRoot) {
        return gameRoot.relativize(configFile).toString().replace('\\', '/');
    }
}
