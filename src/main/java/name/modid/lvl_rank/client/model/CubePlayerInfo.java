/*
 * Immutable snapshot of one player's known level and rank glyph, keyed by UUID, where null means
 * not yet known. Each copying method stamps a fresh lastUpdated except withUsername when the name
 * is unchanged.
 */
package name.modid.lvl_rank.client.model;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public record CubePlayerInfo(
        UUID uuid,
        String username,
        @Nullable Integer level,
        @Nullable Integer rankGlyphCodePoint,
        long lastUpdated
) {

    public static CubePlayerInfo empty(UUID uuid, String username) {
        return new CubePlayerInfo(uuid, username, null, null, System.currentTimeMillis());
    }

    public boolean hasLevel() {
        return level != null;
    }

    public boolean hasRank() {
        return rankGlyphCodePoint != null;
    }

    public CubePlayerInfo withUsername(String newUsername) {
        // Returns the same instance, keeping the old timestamp, when the name is unchanged. A null
        // newUsername throws.
        if (newUsername.equals(username)) return this;
        return new CubePlayerInfo(uuid, newUsername, level, rankGlyphCodePoint, System.currentTimeMillis());
    }

    public CubePlayerInfo withLevel(int newLevel) {
        return new CubePlayerInfo(uuid, username, newLevel, rankGlyphCodePoint, System.currentTimeMillis());
    }

    public CubePlayerInfo withRankGlyph(int codePoint) {
        return new CubePlayerInfo(uuid, username, level, codePoint, System.currentTimeMillis());
    }

    /**
     * Same data with only the timestamp renewed.
     */
    public CubePlayerInfo touched() {
        return new CubePlayerInfo(uuid, username, level, rankGlyphCodePoint, System.currentTimeMillis());
    }

    /**
     * Pads to at least four uppercase hex digits: 0xE001 gives "U+E001", 0x1F600 gives "U+1F600".
     */
    public static String formatCodePoint(int codePoint) {
        return String.format("U+%04X", codePoint);
    }

    @Override
    public String toString() {
        // Unknown level or rank prints as "?".
        return username + " (" + uuid + ") level=" + (level == null ? "?" : level)
                + " rank=" + (rankGlyphCodePoint == null ? "?" : formatCodePoint(rankGlyphCodePoint));
    }
}
