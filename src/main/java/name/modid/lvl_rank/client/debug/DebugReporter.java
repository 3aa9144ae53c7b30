/*
 * Builds a line-by-line debug report for one processed message. beginMessage clears and seeds a
 * per-thread buffer, then note, dumpSegments and recordDetection append to it. endMessage freezes
 * the buffer into the shared lastReport and emits it. Every recording method returns immediately
 * while debugLogging is off, so lastReport then keeps whatever was published before. emit and
 * sendToChat are not gated, so the keybind dump can replay a stored report whatever the flag's
 * current value.
 */
package name.modid.lvl_rank.client.debug;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.compat.GameProfileCompat;
import name.modid.lvl_rank.client.model.RankAppearance;
import name.modid.lvl_rank.client.parser.GlyphUtil;
import name.modid.lvl_rank.client.parser.StructuredTextInspector;
import name.modid.lvl_rank.client.parser.TextSegment;
import name.modid.lvl_rank.client.parser.UsernameResolver;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class DebugReporter {

    private DebugReporter() {}

    private static boolean enabled() {
        return CubeInfo.config().debugLogging;
    }

    /**
     * Volatile so a report published by the thread that ended a message is visible to the tick
     * thread that dumps it. It always holds an immutable copy, so later buffer clears never alter
     * it.
     */
    private static volatile List<String> lastReport = List.of();
    /**
     * One reusable buffer per thread keeps lines from messages handled on different threads apart.
     * It is cleared, never removed.
     */
    private static final ThreadLocal<List<String>> BUFFER = ThreadLocal.withInitial(ArrayList::new);

    public static List<String> lastReport() {
        return lastReport;
    }

    /**
     * Clearing first discards leftovers from a message on this thread that began but never reached
     * endMessage.
     */
    public static void beginMessage(String flat, boolean overlay, int segmentCount, boolean onlineList) {
        if (!enabled()) return;
        List<String> out = BUFFER.get();
        out.clear();
        out.add("Message: " + StructuredTextInspector.escapeForLog(flat));
        out.add("Overlay: " + overlay + " | Segments: " + segmentCount + " | Online-list: " + onlineList);
    }

    public static void note(String line) {
        if (!enabled()) return;
        BUFFER.get().add("Note: " + line);
    }

    /**
     * For each segment it records the escaped literal, colour and formatting, then optional hover
     * details, click details, private-use glyphs and username matches, in that order. Passing null
     * for usernames skips username matching.
     */
    public static void dumpSegments(List<TextSegment> segments, @Nullable UsernameResolver usernames) {
        if (!enabled()) return;
        List<String> out = BUFFER.get();
        for (TextSegment segment : segments) {
            class_2583 style = segment.style();
            out.add("Segment: \"" + StructuredTextInspector.escapeForLog(segment.literal()) + "\"");
            out.add("  Colour: " + StructuredTextInspector.colorOf(style)
                    + " | Formatting: " + StructuredTextInspector.formattingOf(style));

            String hoverType = StructuredTextInspector.hoverActionName(style);
            if (hoverType != null) {
                out.add("  Hover type: " + hoverType);
                class_2561 hoverText = StructuredTextInspector.hoverText(style);
                if (hoverText != null) {
                    out.add("  Hover text: \"" + StructuredTextInspector.escapeForLog(hoverText.getString()) + "\"");
                    List<TextSegment> hs = StructuredTextInspector.flatten(hoverText);
                    // A hover that flattens to a single segment is not listed again, since it
                    // would only repeat the Hover text line.
                    if (hs.size() > 1) {
                        for (TextSegment h : hs) {
                            out.add("    Hover segment: \"" + StructuredTextInspector.escapeForLog(h.literal()) + "\"");
                        }
                    }
                } else {
                    // Hovers without text fall back to describeNonTextHover, and the line is
                    // omitted when that returns null.
                    String other = StructuredTextInspector.describeNonTextHover(style);
                    if (other != null) out.add("  Hover value: " + other);
                }
            }

            String clickType = StructuredTextInspector.clickActionName(style);
            if (clickType != null) {
                out.add("  Click action: " + clickType);
                out.add("  Click value: " + StructuredTextInspector.clickValue(style));
            }

            for (int codePoint : GlyphUtil.findPrivateUseCodePoints(segment.literal())) {
                out.add("  Rank glyph: " + GlyphUtil.format(codePoint));
            }
            if (usernames != null) {
                for (UsernameResolver.Match match : usernames.findIn(segment.literal())) {
                    out.add("  Username: " + match.username());
                    out.add("  UUID: " + GameProfileCompat.id(match.profile()));
                }
            }
        }
    }

    /**
     * Builds one line such as "Detected: name | UUID: id | Rank: X | Level: 12". The Rank part
     * appears only with a glyph, using the configured display name or "unnamed (U+…)" when
     * appearanceFor finds none. The Level part appears only with a level.
     */
    public static void recordDetection(GameProfile profile, @Nullable Integer level, @Nullable Integer glyph) {
        if (!enabled()) return;
        List<String> out = BUFFER.get();
        StringBuilder line = new StringBuilder("Detected: ")
                .append(GameProfileCompat.name(profile)).append(" | UUID: ").append(GameProfileCompat.id(profile));
        if (glyph != null) {
            RankAppearance appearance = CubeInfo.configManager().appearanceFor(glyph);
            line.append(" | Rank: ")
                    .append(appearance != null ? appearance.displayName()
                            : "unnamed (" + GlyphUtil.format(glyph) + ")");
        }
        if (level != null) line.append(" | Level: ").append(level);
        out.add(line.toString());
    }

    public static void endMessage(Set<String> touchedUsernames) {
        if (!enabled()) return;
        List<String> out = BUFFER.get();
        if (!touchedUsernames.isEmpty()) {
            out.add("Players touched: " + String.join(", ", touchedUsernames));
        }
        // Copying must happen before clearing, so the published report keeps its lines and the
        // buffer is empty for the next message.
        List<String> report = List.copyOf(out);
        out.clear();
        lastReport = report;
        emit(report);
    }

    /**
     * Every line goes to the log; chat output is added only when debugToChat is set.
     */
    public static void emit(List<String> lines) {
        for (String line : lines) {
            CubeInfo.LOGGER.info("{}{}", CubeInfo.PREFIX, line);
        }
        if (CubeInfo.config().debugToChat) {
            sendToChat(lines);
        }
    }

    public static void sendToChat(List<String> lines) {
        class_310 client = class_310.method_1551();
        // Returns silently when there is no client or no field_1705, so the lines then appear only
        // in the log.
        if (client == null || client.field_1705 == null) return;
        for (String line : lines) {
            // The prefix and the line carry separate formatting, so each chat line shows the
            // prefix styled apart from its text.
            client.field_1705.method_1743().method_1812(class_2561.method_43470(CubeInfo.PREFIX).method_27692(class_124.field_1062)
                    .method_10852(class_2561.method_43470(line).method_27692(class_124.field_1080)));
        }
    }
}
