/*
 * Immutable bundle of a generated config, the ID sets before and after, restart reasons, log lines
 * and warnings.
 */
package dev.talvetra.roosteasy;

import java.util.List;
import java.util.Set;

public record GenerationResult(
        ConfigDocument config,
        Set<String> previousIds,
        Set<String> currentIds,
        boolean restartRequired,
        List<String> restartReasons,
        List<String> logLines,
        List<String> warnings
) {}
