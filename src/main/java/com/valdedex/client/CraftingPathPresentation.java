package com.valdedex.client;

import com.github.valdedex.integration.ae2.AelisCalculationPath;
import com.github.valdedex.integration.ae2.CraftingCalculationProgressSnapshot;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * Shared terminology and format for both AE2 and Aelis crafting-plan surfaces.
 */
public final class CraftingPathPresentation {
    /** The Aelis accent colour. */
    public static final int AELIS_TITLE_RGB = 0xe86fa7;

    private CraftingPathPresentation() {
    }

    /** Titles use the Aelis accent colour. */
    public static Style titleStyle() {
        return Style.EMPTY.withColor(AELIS_TITLE_RGB);
    }

    /** Builds the progress title for a calculation snapshot. */
    public static Component progressTitle(CraftingCalculationProgressSnapshot progress) {
        // Locale.ROOT keeps the translation key stable when the player's locale has its own
        // lowercasing rules.
        var phase = Component.translatable("gui.valdedex.calculation_progress.phase."
                + progress.phase().name().toLowerCase(Locale.ROOT));
        var elapsed = formatDuration(progress.elapsedMillis());
        // Early phases have no engine or counts yet, so only the phase and elapsed time are shown.
        return switch (progress.phase()) {
            case QUEUED, WAITING_SLOT, PREPARING -> Component.translatable(
                    "gui.valdedex.calculation_progress.title_preparing", phase, elapsed);
            default -> {
                var engine = (progress.path() == AelisCalculationPath.AELIS
                        ? Component.translatable("gui.valdedex.calculation_progress.engine.aelis")
                        : Component.literal("AE2"))
                        .withStyle(ChatFormatting.GREEN);
                // With no known total, the larger of processed steps and discovered nodes is shown
                // as the only progress figure.
                yield progress.hasKnownTotal()
                        ? Component.translatable("gui.valdedex.calculation_progress.title_known",
                                engine, phase, formatCompact(progress.completedUnits()),
                                formatCompact(progress.totalUnits()), elapsed)
                        : Component.translatable("gui.valdedex.calculation_progress.title_unknown",
                                engine, phase,
                                formatCompact(Math.max(progress.processedSteps(), progress.discoveredNodes())),
                                elapsed);
            }
        };
    }

    /**
     * Compact count: 999 -> "999", 1000 -> "1K", 1500 -> "1.5K", 123456 -> "123K". Scaling stops
     * at Q, so larger values keep Q with a longer number. Values under 1000, including negatives,
     * are printed as they are.
     */
    private static String formatCompact(long value) {
        if (value < 1_000) {
            return Long.toString(value);
        }
        String[] suffixes = {"K", "M", "B", "T", "Q"};
        double scaled = value;
        int suffix = -1;
        while (scaled >= 1_000 && suffix + 1 < suffixes.length) {
            scaled /= 1_000;
            suffix++;
        }
        // A value that rounds up to 1000, such as 999.96K, is shown as 1 of the next suffix.
        if (scaled >= 999.5 && suffix + 1 < suffixes.length) {
            scaled = 1;
            suffix++;
        }
        // Values of 100 or more, and whole numbers, drop the decimal so the text stays short.
        var number = scaled >= 100 || scaled == Math.rint(scaled)
                ? "%.0f".formatted(scaled)
                : "%.1f".formatted(scaled);
        return number + suffixes[suffix];
    }

    /**
     * Single format for elapsed analysis time: finer under ten seconds, whole seconds after that to
     * stay compact in progress views.
     */
    public static String formatDuration(long elapsedMillis) {
        // 999 -> "999ms", 2345 -> "2.3s", 12345 -> "12s". Whole seconds are truncated, not
        // rounded.
        if (elapsedMillis < 1_000) {
            return elapsedMillis + "ms";
        }
        return elapsedMillis < 10_000
                ? "%.1fs".formatted(elapsedMillis / 1_000.0D)
                : (elapsedMillis / 1_000) + "s";
    }

}
