/*
 * Pulls a stated name, a level and the rank glyphs from plain hover text, and returns the shared
 * EMPTY value when none of the three is found.
 */
package name.modid.lvl_rank.client.parser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jspecify.annotations.Nullable;

/**
 * Reads the content of a profile {@code showText} hover into structured data: the stated name,
 * the level and the rank glyphs on the {@code Rank(s):} line.
 */
@Environment(EnvType.CLIENT)
public final class ProfileHoverParser {
    /**
     * Multiline mode lets ^ and $ match at each line; the name must be 3 to 16 letters, digits or
     * underscores filling the rest of its line.
     */
    private static final Pattern NAME_LINE = Pattern.compile("(?im)^\\s*name\\s*:\\s*([A-Za-z0-9_]{3,16})\\s*$");
    /**
     * Accepts "Rank:" or "Ranks:", in any case, and captures everything after the colon up to the
     * line end.
     */
    private static final Pattern RANKS_LINE = Pattern.compile("(?im)^\\s*ranks?\\s*:\\s*(.*)$");

    @Environment(EnvType.CLIENT)
    public record ProfileHover(@Nullable String username, @Nullable Integer level, List<Integer> rankGlyphs) {
        public boolean isEmpty() {
            return username == null && level == null && rankGlyphs.isEmpty();
        }

        /**
         * The first glyph in text order counts as the primary rank.
         */
        public @Nullable Integer primaryRankGlyph() {
            return rankGlyphs.isEmpty() ? null : rankGlyphs.get(0);
        }
    }

    private static final ProfileHover EMPTY = new ProfileHover(null, null, List.of());

    private ProfileHoverParser() {
    }

    public static ProfileHover parse(@Nullable String hoverText) {
        if (hoverText == null || hoverText.isEmpty()) {
            return EMPTY;
        }

        String username = null;
        Matcher nameMatcher = NAME_LINE.matcher(hoverText);
        if (nameMatcher.find()) {
            username = nameMatcher.group(1);
        }

        List<Integer> glyphs = List.of();
        Matcher ranksMatcher = RANKS_LINE.matcher(hoverText);
        if (ranksMatcher.find()) {
            // Only the first Rank(s) line is searched, so glyphs elsewhere in the hover are
            // ignored.
            glyphs = GlyphUtil.findPrivateUseCodePoints(ranksMatcher.group(1));
        }

        // The level comes from the first level keyword anywhere in the hover, not from a fixed
        // line.
        Integer level = LevelParser.findLevel(hoverText);

        ProfileHover parsed = new ProfileHover(username, level, glyphs);
        return parsed.isEmpty() ? EMPTY : parsed;
    }
}
