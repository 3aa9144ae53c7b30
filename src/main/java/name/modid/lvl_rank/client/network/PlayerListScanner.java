/*
 * Reads the connection's player entries on a fixed cadence while CubeCraftDetector reports
 * CubeCraft. Every named entry is touched in PlayerInfoCache, and a rank glyph is stored for
 * players the cache has no rank for yet. tick counts the qualifying calls and hands off to scanNow
 * on every SCAN_INTERVAL_TICKS-th one. scanNow can also be called directly, and it returns how
 * many players got a rank. Glyphs are looked for in the entry's own text first, then in its team's
 * two texts, and only glyphs with a configured appearance are accepted.
 */
package name.modid.lvl_rank.client.network;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.List;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.cache.PlayerInfoCache;
import name.modid.lvl_rank.client.compat.GameProfileCompat;
import name.modid.lvl_rank.client.model.RankAppearance;
import name.modid.lvl_rank.client.parser.GlyphUtil;
import name.modid.lvl_rank.client.parser.StructuredTextInspector;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.jspecify.annotations.Nullable;

/**
 * Periodically reads the tab list and records configured rank glyphs for players that have no rank
 * in the cache yet.
 */
@Environment(EnvType.CLIENT)
public final class PlayerListScanner {
    /**
     * Number of counted calls between scans: with 20, the 20th qualifying call scans and the
     * counter goes back to 0.
     */
    private static final int SCAN_INTERVAL_TICKS = 20;

    /**
     * Calls counted since the last scan; only calls made while on CubeCraft advance it.
     */
    private static int tickCounter;

    private PlayerListScanner() {
    }

    public static void reset() {
        // Clearing the counter makes the next scan wait a full interval again.
        tickCounter = 0;
    }

    public static void tick(@Nullable class_310 client) {
        // Off CubeCraft the counter is left as it is, so counting resumes where it stopped.
        if (client == null || !CubeCraftDetector.isOnCubeCraft()) {
            return;
        }

        tickCounter++;
        if (tickCounter < SCAN_INTERVAL_TICKS) {
            return;
        }

        // The counter is reset before scanning, so the next interval is measured from this scan.
        tickCounter = 0;
        scanNow(client);
    }

    public static int scanNow(@Nullable class_310 client) {
        if (client == null) {
            return 0;
        }

        // A missing client, connection or entry collection ends the scan with 0 learned.
        class_634 connection = client.method_1562();
        if (connection == null) {
            return 0;
        }

        Collection<class_640> entries = connection.method_2880();
        if (entries == null || entries.isEmpty()) {
            return 0;
        }

        PlayerInfoCache cache = CubeInfo.cache();
        int learned = 0;

        for (class_640 entry : entries) {
            if (entry == null) {
                continue;
            }

            GameProfile profile = entry.method_2966();
            // Entries lacking a profile, name or id are skipped, because every cache call below
            // needs both the id and the name.
            if (profile == null
                    || GameProfileCompat.name(profile) == null
                    || GameProfileCompat.id(profile) == null) {
                continue;
            }

            // Every usable entry is touched, even one that already has a rank and is skipped next.
            cache.touch(GameProfileCompat.id(profile), GameProfileCompat.name(profile));

            // An existing rank is never overwritten from the player list.
            if (cache.rankGlyphOf(GameProfileCompat.id(profile)) != null) {
                continue;
            }

            // The entry's own text is checked before its team's.
            Integer glyph = findKnownGlyph(entry.method_2971());

            if (glyph == null) {
                glyph = findKnownGlyphInTeam(entry.method_2955());
            }

            if (glyph != null) {
                // true is passed because findKnownGlyph returns only configured glyphs.
                cache.recordRankGlyph(GameProfileCompat.id(profile), GameProfileCompat.name(profile), glyph, true);

                // appearanceFor may still return null, in which case the log shows the U+ code
                // instead.
                RankAppearance appearance = CubeInfo.configManager().appearanceFor(glyph);
                CubeInfo.debug(
                        "Rank {} for {} read from the player list.",
                        appearance == null ? GlyphUtil.format(glyph) : appearance.displayName(),
                        GameProfileCompat.name(profile));

                learned++;
            }
        }

        return learned;
    }

    private static @Nullable Integer findKnownGlyphInTeam(@Nullable class_268 team) {
        if (team == null) {
            return null;
        }

        // The team's first text wins over its second when both hold a configured glyph.
        Integer glyph = findKnownGlyph(team.method_1144());

        if (glyph != null) {
            return glyph;
        }

        return findKnownGlyph(team.method_1136());
    }

    /**
     * Finds a rank glyph in the tab list text, accepting only one that is already configured.
     *
     * <p>Decorations share the Private Use Area with rank symbols and cannot be told apart here, so
     * unconfigured glyphs are ignored.
     */
    private static @Nullable Integer findKnownGlyph(@Nullable class_2561 text) {
        if (text == null) {
            return null;
        }

        // Flattening and then joining gives one string across all styled fragments, so a glyph
        // sitting in its own fragment is still found.
        String flat = StructuredTextInspector.join(StructuredTextInspector.flatten(text));
        List<Integer> glyphs = GlyphUtil.findPrivateUseCodePoints(flat);
        if (glyphs.isEmpty()) {
            return null;
        }

        // Glyphs are tried in text order, so the first configured one wins even when unconfigured
        // glyphs come before it.
        for (int glyph : glyphs) {
            if (CubeInfo.configManager().rankAppearances().containsKey(glyph)) {
                return glyph;
            }
        }

        CubeInfo.debug("Player list contained only unconfigured glyphs {}; ignoring, since a decoration cannot be told from a rank here.",
                glyphs.stream().map(GlyphUtil::format).toList());
        return null;
    }

}
