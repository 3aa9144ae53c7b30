package name.modid.lvl_rank.client.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jspecify.annotations.Nullable;

/**
 * Two level readers: a loose search anywhere in text and a strict whole-line match.
 */
@Environment(EnvType.CLIENT)
public final class LevelParser {
    // Permissive form: a level keyword followed by digits, anywhere in the text.
    public static final Pattern LEVEL_ANYWHERE =
            Pattern.compile("(?i)\\b(?:level|levels|lvl)\\s*:?\\s*(\\d{1,6})\\b");

    // Strict form: a whole line reading "Levels: N", optionally with thousands separators.
    public static final Pattern PROFILE_LEVELS_LINE =
            Pattern.compile("(?i)^\\s*levels\\s*:\\s*(\\d{1,3}(?:[,\\u00A0. ]\\d{3})*|\\d{1,6})\\s*$");

    private LevelParser() {
    }

    /**
     * The first keyword match wins, for example "Level: 42" gives 42. A run of seven or more
     * digits does not match at all.
     */
    public static @Nullable Integer findLevel(@Nullable String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        Matcher matcher = LEVEL_ANYWHERE.matcher(value);
        if (matcher.find()) {
            return parseGroup(matcher.group(1));
        }

        return null;
    }

    /**
     * Reads a complete "Levels: N" line, or null.
     *
     * This never falls back to {@link #findLevel}.
     */
    public static @Nullable Integer parseProfileLevelsLine(@Nullable String line) {
        if (line == null || line.isEmpty()) {
            return null;
        }

        // The whole line must match. Both "Levels: 1,375" and "Levels: 1 375" give 1375.
        Matcher matcher = PROFILE_LEVELS_LINE.matcher(line);
        return matcher.matches() ? parseGroup(matcher.group(1)) : null;
    }

    private static @Nullable Integer parseGroup(String group) {
        // Drops every non-digit, so grouped values such as "1,375" read as 1375.
        String digits = group.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }

        try {
            // Values outside 0..100000 are treated as unreadable.
            int value = Integer.parseInt(digits);
            return value >= 0 && value <= 100000 ? value : null;
        } catch (NumberFormatException exception) {
            return null;
        }
    }
}
