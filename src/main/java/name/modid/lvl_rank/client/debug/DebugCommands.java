/*
 * Builds a client-side "/cubeinfo" command tree whose branches report or flip config flags, manage
 * the in-memory player cache and the on-disk player database, open configuration screens, or dump
 * diagnostics about captured chat messages, the tab list and nearby nametags. register() only
 * hooks the Fabric registration event, and the tree is built when that event fires. State is read
 * and changed through static accessors on CubeInfo and the detector, scanner and decorator
 * classes. Short confirmations go through feedback(), which writes to chat only. Multi-line
 * reports are collected into a list and passed to emit(), which writes each line to chat and to
 * the game log.
 */
package name.modid.lvl_rank.client.debug;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.compat.GameProfileCompat;
import name.modid.lvl_rank.client.config.gui.CubeInfoConfigScreen;
import name.modid.lvl_rank.client.config.gui.RankAppearanceScreen;
import name.modid.lvl_rank.client.model.CubePlayerInfo;
import name.modid.lvl_rank.client.model.RankAppearance;
import name.modid.lvl_rank.client.network.AutoWhoRequester;
import name.modid.lvl_rank.client.network.CubeCraftDetector;
import name.modid.lvl_rank.client.network.PlayerListScanner;
import name.modid.lvl_rank.client.parser.CubeMessageProcessor;
import name.modid.lvl_rank.client.parser.GlyphUtil;
import name.modid.lvl_rank.client.parser.StructuredTextInspector;
import name.modid.lvl_rank.client.parser.TextSegment;
import name.modid.lvl_rank.client.parser.UsernameResolver;
import name.modid.lvl_rank.client.render.NametagDecorator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_268;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_8113;

import org.jspecify.annotations.Nullable;

/**
 * Local commands for configuring the mod and viewing diagnostics.
 */
@Environment(EnvType.CLIENT)
public final class DebugCommands {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private DebugCommands() {
    }

    public static void register() {
        // Only adds a listener; nothing is registered with the dispatcher until Fabric fires the
        // client command registration event and the lambda calls build().
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> build(dispatcher));
    }

    private static void build(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // The root literal has its own executes, so a bare "/cubeinfo" runs the same status report
        // as "/cubeinfo status".
        dispatcher.register(ClientCommandManager.literal("cubeinfo")
                .executes(ctx -> status(ctx.getSource()))
                .then(ClientCommandManager.literal("status").executes(ctx -> status(ctx.getSource())))
                .then(ClientCommandManager.literal("debug")
                        .executes(ctx -> {
                            // A bare "debug" only reports the current flag and changes nothing;
                            // the on, off and toggle children are the ones that call setDebug.
                            feedback(ctx.getSource(), "Debug logging is "
                                    + (CubeInfo.config().debugLogging ? "ON" : "OFF"));
                            return 1;
                        })
                        .then(ClientCommandManager.literal("on")
                                .executes(ctx -> setDebug(ctx.getSource(), true)))
                        .then(ClientCommandManager.literal("off")
                                .executes(ctx -> setDebug(ctx.getSource(), false)))
                        .then(ClientCommandManager.literal("toggle")
                                .executes(ctx -> setDebug(ctx.getSource(), !CubeInfo.config().debugLogging)))
                        .then(ClientCommandManager.literal("chat")
                                .executes(ctx -> {
                                    // Flips the chat-output flag and saves immediately so the
                                    // change survives a restart; the feedback then reads the flag
                                    // back, so it shows the new value.
                                    CubeInfo.config().debugToChat = !CubeInfo.config().debugToChat;
                                    CubeInfo.configManager().save();
                                    feedback(ctx.getSource(), "Debug output to chat: "
                                            + (CubeInfo.config().debugToChat ? "ON" : "OFF"));
                                    return 1;
                                })))
                .then(ClientCommandManager.literal("message")
                        .executes(ctx -> printMessage(ctx.getSource(),
                                CubeMessageProcessor.lastMessage(), false, false))
                        .then(ClientCommandManager.literal("segments")
                                .executes(ctx -> printMessage(ctx.getSource(),
                                        CubeMessageProcessor.lastMessage(), true, false)))
                        .then(ClientCommandManager.literal("events")
                                .executes(ctx -> printMessage(ctx.getSource(),
                                        CubeMessageProcessor.lastMessage(), true, true)))
                        .then(ClientCommandManager.literal("report")
                                .executes(ctx -> printLastReport(ctx.getSource()))))
                .then(ClientCommandManager.literal("onlinelist")
                        .executes(ctx -> printMessage(ctx.getSource(),
                                CubeMessageProcessor.lastOnlineListMessage(), true, true)))
                .then(ClientCommandManager.literal("cache")
                        .executes(ctx -> printCache(ctx.getSource()))
                        .then(ClientCommandManager.literal("list")
                                .executes(ctx -> printCache(ctx.getSource())))
                        .then(ClientCommandManager.literal("clear")
                                .executes(ctx -> {
                                    // The size is read before clear() so the message can report
                                    // how many entries were dropped, for example "Cleared 12
                                    // cached players."
                                    int count = CubeInfo.cache().size();
                                    CubeInfo.cache().clear();
                                    feedback(ctx.getSource(), "Cleared " + count + " cached players.");
                                    return 1;
                                })))
                .then(ClientCommandManager.literal("db")
                        .executes(ctx -> {
                            // Reports two counts: the total across all stored players, and the
                            // count stored under the current network key. orNone prints "(none)"
                            // when that key is null.
                            feedback(ctx.getSource(), "Local database: "
                                    + CubeInfo.database().totalSize() + " players stored ("
                                    + CubeInfo.database().size(CubeCraftDetector.networkKey())
                                    + " for " + orNone(CubeCraftDetector.networkKey()) + ") at "
                                    + CubeInfo.database().path());
                            return 1;
                        })
                        .then(ClientCommandManager.literal("scan")
                                .executes(ctx -> {
                                    // scanNow's return value is reported as the number of newly
                                    // found ranks. The feedback is sent whether or not that number
                                    // is zero.
                                    int learned = PlayerListScanner.scanNow(class_310.method_1551());
                                    feedback(ctx.getSource(), "Player list swept, "
                                            + learned + " new rank(s) found.");
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("save")
                                .executes(ctx -> {
                                    // First merges the current cache snapshot into the database
                                    // under the current network key, then asks the database to
                                    // write. Cached players that were never absorbed into the
                                    // database are therefore included in this save.
                                    CubeInfo.database().absorb(CubeCraftDetector.networkKey(),
                                            CubeInfo.cache().snapshot());
                                    CubeInfo.database().saveIfDirty();
                                    feedback(ctx.getSource(), "Database written to "
                                            + CubeInfo.database().path());
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("clear")
                                .executes(ctx -> {
                                    int count = CubeInfo.database().totalSize();
                                    // The reported count is the total across every network and is
                                    // read before clearing. clear(null) is followed by saveIfDirty
                                    // so the cleared state is written to disk and not just changed
                                    // in memory.
                                    CubeInfo.database().clear(null);
                                    CubeInfo.database().saveIfDirty();
                                    feedback(ctx.getSource(), "Forgot " + count + " stored players.");
                                    return 1;
                                })))
                .then(ClientCommandManager.literal("glyphs")
                        .executes(ctx -> printGlyphs(ctx.getSource())))
                .then(ClientCommandManager.literal("tablist")
                        .executes(ctx -> printTabList(ctx.getSource())))
                .then(ClientCommandManager.literal("nametags")
                        .executes(ctx -> printNametagSources(ctx.getSource())))
                .then(ClientCommandManager.literal("config")
                        .executes(ctx -> openSettings(ctx.getSource()))
                        .then(ClientCommandManager.literal("gui")
                                .executes(ctx -> openSettings(ctx.getSource())))
                        .then(ClientCommandManager.literal("ranks")
                                .executes(ctx -> openRankScreen(ctx.getSource())))
                        .then(ClientCommandManager.literal("reload")
                                .executes(ctx -> {
                                    // load() returns a flag; when it is true the player cache is
                                    // also emptied, and the message says so. Nametag state is
                                    // invalidated and the detector refreshed after loading, so
                                    // both run against the newly loaded values.
                                    boolean wiped = CubeInfo.configManager().load();
                                    if (wiped) {
                                        CubeInfo.cache().clear();
                                    }
                                    NametagDecorator.invalidate();
                                    CubeCraftDetector.refresh(class_310.method_1551());
                                    feedback(ctx.getSource(), "Config reloaded from "
                                            + CubeInfo.configManager().path()
                                            + (wiped ? " (player cache cleared)." : "."));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("save")
                                .executes(ctx -> {
                                    // Writes whatever is currently in memory, including changes
                                    // made by the toggle commands or the GUI since the last save.
                                    CubeInfo.configManager().save();
                                    feedback(ctx.getSource(), "Config written to "
                                            + CubeInfo.configManager().path());
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("path")
                                .executes(ctx -> {
                                    // Prints only the path, with no other text, so it can be
                                    // copied straight from chat.
                                    feedback(ctx.getSource(), CubeInfo.configManager().path().toString());
                                    return 1;
                                }))));
    }

    /** Opens the settings GUI. Runs on the render thread, as Minecraft requires. */
    private static int openSettings(FabricClientCommandSource source) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> minecraft.method_1507(new CubeInfoConfigScreen(null)));
        return 1;
    }

    /**
     * Works the same way as openSettings: the screen switch is queued with execute, and the screen
     * is built with a null argument.
     */
    private static int openRankScreen(FabricClientCommandSource source) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> minecraft.method_1507(new RankAppearanceScreen(null)));
        return 1;
    }

    /**
     * Shared by on, off and toggle. For toggle, the caller passes the negation of the flag as read
     * when the command runs. The flag is saved before the feedback, and the feedback mentions chat
     * only when debugToChat is also on.
     */
    private static int setDebug(FabricClientCommandSource source, boolean value) {
        CubeInfo.config().debugLogging = value;
        CubeInfo.configManager().save();
        feedback(source, "Debug logging " + (value ? "ENABLED" : "DISABLED")
                + ". Output goes to the game log"
                + (CubeInfo.config().debugToChat ? " and chat." : ".")
        );
        return 1;
    }

    /**
     * Gathers six summary lines, covering server detection, cache binding, feature flags, nametag
     * format and visibility, glyph mapping counts and the auto-request state. emit() sends them to
     * chat and the log together. Always returns 1, because every value has a printable fallback.
     */
    private static int status(FabricClientCommandSource source) {
        List<String> lines = new ArrayList<>();
        lines.add("Server: " + orNone(CubeCraftDetector.serverKey())
                + " | CubeCraft: " + CubeCraftDetector.isOnCubeCraft());
        lines.add("Cache: " + CubeInfo.cache().size() + " players, bound to "
                + orNone(CubeInfo.cache().boundServer()));
        lines.add("Nametags: " + CubeInfo.config().enableLevelNametags
                + " | Rank bars: " + CubeInfo.config().enableRankBars
                + " | Debug: " + CubeInfo.config().debugLogging);
        lines.add("Level format: \"" + CubeInfo.configManager().levelFormat()
                + "\" | Visibility: " + CubeInfo.configManager().visibility()
                + " | Max distance: " + CubeInfo.config().maxNametagDistance);
        lines.add("Mapped rank glyphs: " + CubeInfo.configManager().rankAppearances().size()
                + " | Unmapped seen: " + CubeInfo.cache().unknownGlyphs().size());
        AutoWhoRequester autoWho = AutoWhoRequester.instance();
        // The configured command is passed through sanitiseCommand before it is shown, and orNone
        // covers a null result. sendCount and lastDecision come from the single AutoWhoRequester
        // instance, so the line shows this session's running state.
        lines.add("Auto /" + orNone(AutoWhoRequester.sanitiseCommand(CubeInfo.config().autoWhoCommand))
                + ": " + (CubeInfo.config().autoWhoEnabled ? "ON" : "off")
                + " | reply hidden: " + (CubeInfo.config().autoWhoHideReply ? "yes" : "no")
                + " | sent " + autoWho.sendCount() + "x this session"
                + " | now: " + autoWho.lastDecision().reason());
        emit(source, lines);
        return 1;
    }

    /**
     * Shared by "message" (false, false), "message segments" (true, false), "message events" and
     * "onlinelist" (both true, true). Returns 0 with a hint when no message has been captured.
     * Otherwise it flattens the message into segments and prints their escaped joined text and the
     * segment count. Per-segment detail is added only when includeSegments is set. includeEvents
     * only matters together with includeSegments.
     */
    private static int printMessage(FabricClientCommandSource source, @Nullable class_2561 message,
                                    boolean includeSegments, boolean includeEvents) {
        if (message == null) {
            feedback(source, "No message captured yet. Trigger one first (debug mode is not required" +
                    " for capture, but is required for automatic logging).");
            return 0;
        }

        List<TextSegment> segments = StructuredTextInspector.flatten(message);
        List<String> lines = new ArrayList<>();
        lines.add("Message: " + StructuredTextInspector.escapeForLog(StructuredTextInspector.join(segments)));
        lines.add("Segments: " + segments.size());

        if (includeSegments) {
            // The resolver is built once for the whole message rather than once per segment. It is
            // passed on as nullable, and appendSegment skips the username lookup when it is null.
            UsernameResolver resolver = UsernameResolver.fromClient(class_310.method_1551());
            for (TextSegment segment : segments) {
                appendSegment(lines, segment, includeEvents, resolver);
            }
        }

        emit(source, lines);
        return 1;
    }

    /**
     * Each segment always yields its escaped literal and a colour and formatting line. Hover and
     * click lines are added only with includeEvents. One line is added per private-use glyph, and
     * a username and UUID pair per resolver match.
     */
    private static void appendSegment(List<String> lines, TextSegment segment,
                                      boolean includeEvents, @Nullable UsernameResolver resolver) {
        class_2583 style = segment.style();
        lines.add("Segment: \"" + StructuredTextInspector.escapeForLog(segment.literal()) + "\"");
        lines.add("  Colour: " + StructuredTextInspector.colorOf(style)
                + " | Formatting: " + StructuredTextInspector.formattingOf(style));

        if (includeEvents) {
            // A text hover is printed as escaped text. Only when hoverText returns null is
            // describeNonTextHover tried, and if that also returns null, the hover type line is
            // the only hover output.
            String hoverAction = StructuredTextInspector.hoverActionName(style);
            if (hoverAction != null) {
                lines.add("  Hover type: " + hoverAction);
                class_2561 hover = StructuredTextInspector.hoverText(style);
                if (hover != null) {
                    lines.add("  Hover text: \""
                            + StructuredTextInspector.escapeForLog(hover.getString()) + "\"");
                } else {
                    String other = StructuredTextInspector.describeNonTextHover(style);
                    if (other != null) {
                        lines.add("  Hover value: " + other);
                    }
                }
            }

            // The click value is printed only when an action name exists, so a segment without a
            // click event adds no click lines at all.
            String clickAction = StructuredTextInspector.clickActionName(style);
            if (clickAction != null) {
                lines.add("  Click action: " + clickAction);
                lines.add("  Click value: " + StructuredTextInspector.clickValue(style));
            }
        }

        // Adds one line per private-use code point found in the literal, so a segment holding two
        // such glyphs produces two "Rank glyph" lines, each formatted by GlyphUtil.format.
        for (int codePoint : GlyphUtil.findPrivateUseCodePoints(segment.literal())) {
            lines.add("  Rank glyph: " + GlyphUtil.format(codePoint));
        }

        if (resolver != null) {
            for (UsernameResolver.Match match : resolver.findIn(segment.literal())) {
                lines.add("  Username: " + match.username());
                lines.add("  UUID: " + GameProfileCompat.id(match.profile()));
            }
        }
    }

    /**
     * Shows the report kept by DebugReporter. An empty list means nothing has been captured, and
     * the command returns 0 with a hint to turn debug logging on.
     */
    private static int printLastReport(FabricClientCommandSource source) {
        List<String> report = DebugReporter.lastReport();
        if (report.isEmpty()) {
            feedback(source, "No debug report captured. Enable debug logging with /cubeinfo debug on.");
            return 0;
        }
        emit(source, report);
        return 1;
    }

    /**
     * Lists one line per cached player from a snapshot, with a header holding the count and bound
     * server. An empty cache returns 0 and only sends feedback, so nothing is logged in that case.
     */
    private static int printCache(FabricClientCommandSource source) {
        List<CubePlayerInfo> entries = CubeInfo.cache().snapshot();
        if (entries.isEmpty()) {
            feedback(source, "Player cache is empty.");
            return 0;
        }

        List<String> lines = new ArrayList<>();
        lines.add("Cache (" + entries.size() + " players, server "
                + orNone(CubeInfo.cache().boundServer()) + "):");
        for (CubePlayerInfo info : entries) {
            StringBuilder line = new StringBuilder("  ")
                    .append(info.username())
                    .append(" | UUID: ").append(info.uuid())
                    .append(" | Level: ").append(info.level() == null ? "unknown" : info.level());

            Integer glyph = info.rankGlyphCodePoint();
            // There are three rank outcomes. No glyph gives "unknown". A glyph with a configured
            // appearance gives its display name. A glyph with no appearance gives "unnamed (...)"
            // with the formatted code point.
            if (glyph == null) {
                line.append(" | Rank: unknown");
            } else {
                RankAppearance appearance = CubeInfo.configManager().appearanceFor(glyph);
                line.append(" | Rank: ")
                        .append(appearance == null ? "unnamed (" + GlyphUtil.format(glyph) + ")"
                                : appearance.displayName());
            }
            lines.add(line.toString());
        }
        emit(source, lines);
        return 1;
    }

    /**
     * Prints configured rank appearances first, then glyphs seen this session that have no
     * configured appearance. Always returns 1, even when both lists are empty.
     */
    private static int printGlyphs(FabricClientCommandSource source) {
        List<String> lines = new ArrayList<>();
        lines.add("Configured ranks:");
        if (CubeInfo.configManager().rankAppearances().isEmpty()) {
            lines.add("  (none)");
        } else {
            CubeInfo.configManager().rankAppearances().forEach((codePoint, appearance) ->
                    lines.add("  " + appearance.displayName() + " ("
                            + GlyphUtil.format(codePoint) + ") #"
                            + String.format("%06X", appearance.rgbColor())));
        }
        List<Integer> unknown = CubeInfo.cache().unknownGlyphs();
        // When the unknown list is empty, "(none)" ends the header line and the loop below adds
        // nothing; otherwise the header ends after the colon and one line per glyph follows.
        lines.add("Unnamed ranks seen this session: " + (unknown.isEmpty() ? "(none)" : ""));
        for (int codePoint : unknown) {
            lines.add("  " + GlyphUtil.format(codePoint)
                    + " — name it with /cubeinfo config ranks");
        }
        emit(source, lines);
        return 1;
    }

    /**
     * Dumps each tab-list entry's name, display name and team prefix and suffix. It returns 0 when
     * there is no connection or the entry collection is empty. The null check on the connection
     * comes first, so isEmpty is never called on null.
     */
    private static int printTabList(FabricClientCommandSource source) {
        class_310 minecraft = class_310.method_1551();
        class_634 connection = minecraft.method_1562();
        if (connection == null || connection.method_2880().isEmpty()) {
            feedback(source, "No player list available (not connected, or it is empty).");
            return 0;
        }

        List<String> lines = new ArrayList<>();
        lines.add("Tab list (" + connection.method_2880().size() + " entries):");
        for (class_640 info : connection.method_2880()) {
            // Entries that are null or have a null method_2966 value are skipped before the name
            // lookup. GameProfileCompat.name is only given a non-null value.
            if (info == null || info.method_2966() == null) {
                continue;
            }

            String username = GameProfileCompat.name(info.method_2966());
            class_2561 displayName = info.method_2971();

            lines.add("  " + username + ":");
            lines.add("    Display name: " + (displayName == null
                    ? "(none)"
                    : "\"" + StructuredTextInspector.escapeForLog(displayName.getString()) + "\""));

            // Entries without a team show "(none)". Otherwise the team's prefix and suffix texts
            // are flattened with getString and escaped, so formatting codes or control characters
            // show up as text.
            class_268 team = info.method_2955();
            if (team == null) {
                lines.add("    Team: (none)");
            } else {
                lines.add("    Team: " + team.method_1197()
                        + " | Prefix: \"" + StructuredTextInspector.escapeForLog(
                        team.method_1144().getString()) + "\""
                        + " | Suffix: \"" + StructuredTextInspector.escapeForLog(
                        team.method_1136().getString()) + "\"");
            }
        }
        emit(source, lines);
        return 1;
    }

    /**
     * Lists up to 30 entities within 24 blocks that could carry a nametag, after three header
     * lines about mixin counters, settings and server binding. It needs both field_1687 and
     * field_1724 to be non-null and returns 0 otherwise.
     */
    private static int printNametagSources(FabricClientCommandSource source) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null || minecraft.field_1724 == null) {
            feedback(source, "Not in a world.");
            return 0;
        }

        // Distances are compared squared, which avoids a square root per entity: 24 × 24 = 576. An
        // entity 20 blocks away (400) is kept, and one 25 blocks away (625) is skipped.
        double reachSq = 24.0 * 24.0;
        List<String> lines = new ArrayList<>();
        lines.add("Nametag mixin: " + NametagDecorator.mixinInvocations()
                + " invocation(s), " + NametagDecorator.decorationsApplied() + " decoration(s) applied"
                + (NametagDecorator.mixinInvocations() == 0 ? "  <-- MIXIN IS NOT RUNNING" : ""));
        lines.add("Settings: enableLevelNametags=" + CubeInfo.config().enableLevelNametags
                + " showRankInNametag=" + CubeInfo.config().showRankInNametag
                + " maxDistance=" + CubeInfo.config().maxNametagDistance
                + " visibility=" + CubeInfo.configManager().visibility());
        lines.add("Server: onCubeCraft=" + CubeCraftDetector.isOnCubeCraft()
                + " key=" + orNone(CubeCraftDetector.serverKey())
                + " cacheBound=" + orNone(CubeInfo.cache().boundServer()));
        lines.add("Nametag sources within 24 blocks:");

        int shown = 0;
        for (class_1297 entity : minecraft.field_1687.method_18112()) {
            // Skips field_1724 itself and anything beyond the 24-block limit before any other
            // checks.
            if (entity == minecraft.field_1724 || entity.method_5858(minecraft.field_1724) > reachSq) {
                continue;
            }
            boolean isPlayer = entity instanceof class_1657;
            class_2561 custom = entity.method_5797();
            boolean hasDisplay = entity instanceof class_8113.class_8123;
            // An entity is kept if it is a player, or an instance of class_8113.class_8123, or has
            // a custom name for which method_5807 is true. A custom name alone, with method_5807
            // false, is not enough.
            if (!isPlayer && !hasDisplay && (custom == null || !entity.method_5807())) {
                continue;
            }
            // shown is incremented before the check. The first 30 qualifying entities are listed,
            // and the 31st adds the "more omitted" marker and ends the loop.
            if (++shown > 30) {
                lines.add("  … (more omitted)");
                break;
            }

            String type = entity.method_5864().toString();
            // Only players are labelled REACHABLE. The distance shown is the square root of the
            // squared distance, to one decimal place, so 576 prints as "24.0m".
            lines.add("  [" + (isPlayer ? "REACHABLE" : "not reachable") + "] " + type
                    + " @ " + String.format("%.1f", Math.sqrt(entity.method_5858(minecraft.field_1724))) + "m");
            lines.add("      UUID: " + entity.method_5667());
            lines.add("      Custom name: "
                    + (custom == null ? "(none)" : "\""
                    + StructuredTextInspector.escapeForLog(custom.getString()) + "\""
                    + (entity.method_5807() ? " (visible)" : " (hidden)")));
            lines.add("      Display name: \""
                    + StructuredTextInspector.escapeForLog(entity.method_5476().getString()) + "\"");
            lines.add("      shouldRenderName: " + entity.method_5733());
            if (!entity.method_5685().isEmpty()) {
                StringBuilder riders = new StringBuilder();
                // Builds a comma-separated list of passenger types. For class_8113.class_8123
                // passengers the name comes from method_48915, for others from method_5797, and it
                // is quoted only when non-null.
                for (class_1297 rider : entity.method_5685()) {
                    if (!riders.isEmpty()) {
                        riders.append(", ");
                    }
                    riders.append(rider.method_5864().toString());
                    class_2561 riderName = rider instanceof class_8113.class_8123 td
                            ? td.method_48915() : rider.method_5797();
                    if (riderName != null) {
                        riders.append(" \"").append(
                                StructuredTextInspector.escapeForLog(riderName.getString())).append("\"");
                    }
                }
                lines.add("      PASSENGERS: " + riders + "  <-- suppresses the vanilla nametag");
            }
            // Both checks are needed: the riding line is printed only when method_5765 is true and
            // method_5854 returns a non-null entity.
            if (entity.method_5765() && entity.method_5854() != null) {
                lines.add("      Riding: " + entity.method_5854().method_5864());
            }
            if (hasDisplay) {
                lines.add("      Text display content: \""
                        + StructuredTextInspector.escapeForLog(
                        ((class_8113.class_8123) entity).method_48915().getString()) + "\"");
            }

            if (isPlayer) {
                // The level is looked up by the entity's UUID. A null result is shown as UNKNOWN,
                // meaning the decorator has nothing to draw for that player.
                Integer level = CubeInfo.cache().levelOf(entity.method_5667());
                lines.add("      Cached level: " + (level == null ? "UNKNOWN (nothing to draw)" : level));

                // Uses the squared distance to the camera position when method_19418 is non-null,
                // and falls back to the squared distance to field_1724. That value is what
                // evaluate receives, so the printed verdict uses the same distance basis as
                // rendering.
                double cameraSq = minecraft.field_1773.method_19418() == null
                        ? entity.method_5858(minecraft.field_1724)
                        : entity.method_5707(minecraft.field_1773.method_19418().method_71156());
                NametagDecorator.Decision decision = NametagDecorator.evaluate(entity, cameraSq);
                lines.add("      Verdict: " + decision + " (" + decision.reason() + ")");
            }
        }
        // shown stays 0 only when no entity passed the filters; after an early break it is 31, so
        // this line is not added.
        if (shown == 0) {
            lines.add("  (nothing nearby)");
        }
        emit(source, lines);
        return 1;
    }

    /**
     * Turns a null into "(none)" so that absent keys or bindings read clearly in every report
     * line.
     */
    private static String orNone(@Nullable String value) {
        return value == null ? "(none)" : value;
    }

    /**
     * Sends one prefixed line to the command source only; unlike emit, it writes nothing to the
     * log. The prefix and message get separate formatting from class_124.
     */
    private static void feedback(FabricClientCommandSource source, String message) {
        source.sendFeedback(class_2561.method_43470(CubeInfo.PREFIX).method_27692(class_124.field_1062)
                .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1068)));
    }

    /**
     * Sends each line in order with the same prefix as feedback but different body formatting, and
     * logs it at info level with the prefix prepended. Each report therefore appears both in chat
     * and in the game log.
     */
    private static void emit(FabricClientCommandSource source, List<String> lines) {
        for (String line : lines) {
            source.sendFeedback(class_2561.method_43470(CubeInfo.PREFIX).method_27692(class_124.field_1062)
                    .method_10852(class_2561.method_43470(line).method_27692(class_124.field_1080)));
            CubeInfo.LOGGER.info("{}{}", CubeInfo.PREFIX, line);
        }
    }
}
