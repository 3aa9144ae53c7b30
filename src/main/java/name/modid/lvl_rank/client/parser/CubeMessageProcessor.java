/*
 * Inspects each game message while CubeCraftDetector allows parsing, stores it for later lookup
 * and decides whether to hide it from chat. A message is flattened into styled segments and one
 * joined string, and an ONLINE_HEADER match marks it as an online-list reply. Hover texts are read
 * first, and they fill a set of ids whose rank came from a hover. Then, for online lists only,
 * comma sections of the body map names to glyphs and skip those ids. Resolved names are collected
 * for DebugReporter, whose beginMessage and endMessage bracket each parsed message. The two
 * last-message fields are shared volatile state, cleared by reset.
 */
package name.modid.lvl_rank.client.parser;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.cache.PlayerInfoCache;
import name.modid.lvl_rank.client.compat.GameProfileCompat;
import name.modid.lvl_rank.client.debug.DebugReporter;
import name.modid.lvl_rank.client.network.AutoWhoRequester;
import name.modid.lvl_rank.client.network.CubeCraftDetector;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.jspecify.annotations.Nullable;

/**
 * Parses incoming game messages for CubeCraft profile hovers and online-list replies, and records
 * the levels and rank glyphs found in them.
 *
 * Everything here works on structured text, so each fragment keeps its style, including its hover
 * event.
 */
@Environment(EnvType.CLIENT)
public final class CubeMessageProcessor {
    /**
     * Used with find, so the header can sit anywhere in the message. It accepts both "There is 1
     * player online" and "there are 12 players online:", ignoring case, and puts the count in
     * group 1.
     */
    static final Pattern ONLINE_HEADER = Pattern.compile(
            "(?i)there\\s+(?:are|is)\\s+(\\d+)\\s+players?\\s+online\\s*:?");

    /**
     * Volatile, so a read from another thread sees the latest stored message. It is set for every
     * message that passes the parse gate.
     */
    private static volatile @Nullable class_2561 lastMessage;
    /**
     * Only messages carrying the online header update this; an ordinary message leaves it as it
     * was.
     */
    private static volatile @Nullable class_2561 lastOnlineListMessage;

    private CubeMessageProcessor() {
    }

    public static @Nullable class_2561 lastMessage() {
        return lastMessage;
    }

    public static @Nullable class_2561 lastOnlineListMessage() {
        return lastOnlineListMessage;
    }

    public static void reset() {
        lastMessage = null;
        lastOnlineListMessage = null;
    }

    /**
     * Handles a game message.
     *
     * @return whether the message should be hidden from chat. Only true for an online-list reply
     *         while autoWhoHideReply is on and our own automatic request is awaiting its reply.
     */
    public static boolean onGameMessage(class_2561 message, boolean overlay) {
        if (message == null || !CubeCraftDetector.shouldParse()) {
            return false;
        }

        // The message is stored even when nothing in it is resolved later.
        lastMessage = message;

        class_310 client = class_310.method_1551();
        List<TextSegment> segments = StructuredTextInspector.flatten(message);
        String flat = StructuredTextInspector.join(segments);

        boolean isOnlineList = ONLINE_HEADER.matcher(flat).find();
        if (isOnlineList) {
            lastOnlineListMessage = message;
        }

        // Hiding does not stop parsing: the reply is still read below, and only its display is
        // suppressed.
        boolean hide = isOnlineList
                && CubeInfo.config().autoWhoHideReply
                && AutoWhoRequester.instance().awaitingReply();

        // Skip resolution when the message has neither an online list nor hover text, unless debugging.
        boolean debug = CubeInfo.config().debugLogging;
        // A message with hover text is worth resolving even when it is not a list, because profile
        // hovers carry level and rank.
        boolean worthResolving = isOnlineList || hasShowTextHover(segments);
        // Returning here skips DebugReporter entirely, so no report is begun that would need
        // ending.
        if (!worthResolving && !debug) {
            return hide;
        }

        DebugReporter.beginMessage(flat, overlay, segments.size(), isOnlineList);
        if (hide) {
            DebugReporter.note("Reply to our own automatic send: parsed, then hidden from chat (autoWhoHideReply).");
        }

        // In the debug-only case no resolver is built and dumpSegments receives null. fromClient
        // may also return null, which the else branch reports.
        UsernameResolver resolver = worthResolving ? UsernameResolver.fromClient(client) : null;
        // Insertion order keeps names in the order found, and duplicate names collapse to one.
        Set<String> touched = new LinkedHashSet<>();

        if (resolver != null) {
            Set<UUID> rankedFromHover = new HashSet<>();
            // Hovers run first so that rankedFromHover is complete before the list sections
            // consult it.
            harvestProfileHovers(segments, flat, resolver, touched, rankedFromHover);

            if (isOnlineList) {
                harvestRankGlyphs(flat, resolver, touched, rankedFromHover);
            }
        } else if (worthResolving) {
            DebugReporter.note("No player list available yet, identity resolution skipped.");
        }

        // Both calls run on every path that passed beginMessage, closing the report it opened.
        DebugReporter.dumpSegments(segments, resolver);
        DebugReporter.endMessage(touched);
        return hide;
    }

    private static boolean hasShowTextHover(List<TextSegment> segments) {
        for (TextSegment segment : segments) {
            if (StructuredTextInspector.hoverText(segment.style()) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pulls level and rank data out of any hover text attached to this message.
     */
    private static void harvestProfileHovers(List<TextSegment> segments, String flat,
            UsernameResolver resolver, Set<String> touched, Set<UUID> rankedHere) {
        PlayerInfoCache cache = CubeInfo.cache();

        for (TextSegment segment : segments) {
            class_2561 hover = StructuredTextInspector.hoverText(segment.style());
            if (hover == null) {
                continue;
            }

            // getString turns the hover into plain text, and the name, level and rank lines are
            // parsed from that.
            String hoverFlat = hover.getString();
            ProfileHoverParser.ProfileHover parsed = ProfileHoverParser.parse(hoverFlat);
            Integer level = parsed.level();
            Integer glyph = parsed.primaryRankGlyph();
            // A hover with only a name, or with nothing recognized, gives nothing to record and is
            // skipped.
            if (level == null && glyph == null) {
                continue;
            }

            GameProfile profile = resolveOwner(segment, parsed, hoverFlat, flat, resolver);
            if (profile == null) {
                DebugReporter.note("Hover text held profile data (level=" + level + ", rank="
                        + (glyph == null ? "none" : GlyphUtil.format(glyph)) + ") but no known username "
                        + "could be associated with it: \"" + StructuredTextInspector.escapeForLog(hoverFlat) + "\"");
                continue;
            }

            // The return value of recordLevel only controls the debug line; the level is passed
            // whenever one was parsed.
            if (level != null && cache.recordLevel(GameProfileCompat.id(profile), GameProfileCompat.name(profile), level)) {
                CubeInfo.debug("Level {} recorded for {} ({})", level, GameProfileCompat.name(profile), GameProfileCompat.id(profile));
            }
            if (glyph != null) {
                // Only the first glyph of the Rank(s) line is recorded, and the id is remembered
                // so that the online-list pass leaves this player alone.
                recordGlyph(cache, profile, glyph);
                rankedHere.add(GameProfileCompat.id(profile));
            }
            touched.add(GameProfileCompat.name(profile));
            DebugReporter.recordDetection(profile, level, glyph);
        }
    }

    /**
     * Resolves which profile a hover belongs to: the name stated in the hover, else the first known
     * name in the segment text, then in the hover text, then in the comma section around the segment.
     */
    private static @Nullable GameProfile resolveOwner(TextSegment segment, ProfileHoverParser.ProfileHover parsed,
            String hoverFlat, String flat, UsernameResolver resolver) {
        GameProfile stated = resolver.lookup(parsed.username());
        if (stated != null) {
            return stated;
        }

        UsernameResolver.Match match = resolver.findFirstIn(segment.literal());
        if (match != null) {
            return match.profile();
        }

        match = resolver.findFirstIn(hoverFlat);
        if (match != null) {
            return match.profile();
        }

        // As a last resort, the comma section of the whole message around where this segment
        // starts is searched: in "a, b, c", a segment starting at index 3 searches " b".
        match = resolver.findFirstIn(enclosingSection(flat, segment.start()));
        return match == null ? null : match.profile();
    }

    private static void recordGlyph(PlayerInfoCache cache, GameProfile profile, int glyph) {
        // Whether the glyph has a configured appearance is passed to the cache, and it also
        // decides whether to log below.
        boolean known = CubeInfo.configManager().rankAppearances().containsKey(glyph);
        // The info line is written only when recordRankGlyph returns true for an unconfigured
        // glyph.
        if (cache.recordRankGlyph(GameProfileCompat.id(profile), GameProfileCompat.name(profile), glyph, known) && !known) {
            CubeInfo.LOGGER.info("{}Unnamed rank {} seen (first for {}). Name it with /cubeinfo config ranks, or /cubeinfo glyphs to list every unnamed one.",
                    CubeInfo.PREFIX, GlyphUtil.format(glyph), GameProfileCompat.name(profile));
        }
    }

    /**
     * The comma-separated region of {@code flat} that contains {@code index}.
     */
    static String enclosingSection(String flat, int index) {
        // An empty string has no index to clamp to, so it returns an empty section early.
        if (flat.isEmpty()) {
            return "";
        }
        // The index is clamped into the string, so a start past the end searches from the last
        // character.
        int clamped = Math.max(0, Math.min(index, flat.length() - 1));
        // With flat "a, b, c" and index 3, the previous comma is at 1 and the next is at 4, which
        // gives " b" with its leading space kept.
        int start = flat.lastIndexOf(',', clamped);
        start = start < 0 ? 0 : start + 1;
        int end = flat.indexOf(',', clamped);
        if (end < 0) {
            end = flat.length();
        }
        // When the index lands on a comma, both searches find that same comma, start becomes end +
        // 1, and the result is empty.
        return start >= end ? "" : flat.substring(start, end);
    }

    private static void harvestRankGlyphs(String flat, UsernameResolver resolver, Set<String> touched,
            Set<UUID> rankedFromHover) {
        Matcher header = ONLINE_HEADER.matcher(flat);
        // The body begins after the header text; if no header is found, the whole string is used.
        int bodyStart = header.find() ? header.end() : 0;

        PlayerInfoCache cache = CubeInfo.cache();

        for (int[] range : splitSections(flat, bodyStart)) {
            String section = flat.substring(range[0], range[1]);
            List<UsernameResolver.Match> names = resolver.findIn(section);
            if (names.isEmpty()) {
                continue;
            }

            // Every name in this section was already ranked from its hover.
            if (names.stream().allMatch(hit -> rankedFromHover.contains(GameProfileCompat.id(hit.profile())))) {
                // These names are still reported as touched, but the section's glyphs are not
                // examined.
                for (UsernameResolver.Match match : names) {
                    touched.add(match.username());
                }
                continue;
            }

            // Glyphs are collected in text order across the whole section.
            List<Integer> glyphs = GlyphUtil.findPrivateUseCodePoints(section);

            // With more than one name, a section without one glyph per name cannot be mapped safely.
            // Crediting a rank to the wrong player is worse than leaving that player unranked.
            if (names.size() > 1 && glyphs.size() != names.size()) {
                // Players in an ambiguous section are still touched in the cache; only their ranks
                // are left out.
                for (UsernameResolver.Match match : names) {
                    cache.touch(GameProfileCompat.id(match.profile()), match.username());
                    touched.add(match.username());
                }
                DebugReporter.note("Ambiguous section with " + names.size() + " names and " + glyphs.size()
                        + " glyphs, ranks skipped: \"" + StructuredTextInspector.escapeForLog(section.trim()) + "\"");
                continue;
            }

            for (int index = 0; index < names.size(); index++) {
                UsernameResolver.Match match = names.get(index);
                GameProfile profile = match.profile();
                touched.add(GameProfileCompat.name(profile));

                // A rank already read from this player's hover takes precedence.
                if (rankedFromHover.contains(GameProfileCompat.id(profile))) {
                    continue;
                }

                // A section with names but no glyph only touches the player, and no rank is
                // recorded.
                if (glyphs.isEmpty()) {
                    cache.touch(GameProfileCompat.id(profile), GameProfileCompat.name(profile));
                    DebugReporter.recordDetection(profile, null, null);
                } else {
                    // Glyphs pair with names by position. With one name and two glyphs, index 0
                    // takes the first glyph; with three names and three glyphs, each name takes
                    // its own.
                    int glyph = glyphs.get(Math.min(index, glyphs.size() - 1));
                    recordGlyph(cache, profile, glyph);
                    DebugReporter.recordDetection(profile, null, glyph);
                }
            }
        }
    }

    /**
     * Splits {@code flat} from {@code start} onward into non-empty comma-separated ranges.
     */
    static List<int[]> splitSections(String flat, int start) {
        List<int[]> sections = new ArrayList<>();
        // start is clamped into 0..length, so a start at or past the end yields an empty list.
        int cursor = Math.max(0, Math.min(start, flat.length()));

        while (cursor < flat.length()) {
            int comma = flat.indexOf(',', cursor);
            int end = comma < 0 ? flat.length() : comma;
            // Empty stretches from doubled or leading commas add no range: "x,,y" from 0 gives
            // [0,1] and [3,4].
            if (end > cursor) {
                sections.add(new int[] {cursor, end});
            }
            // Without a further comma, the last stretch ran to the end, so the loop stops. A
            // trailing comma instead ends the loop when the cursor reaches the length.
            if (comma < 0) {
                break;
            }
            cursor = comma + 1;
        }

        return sections;
    }
}
