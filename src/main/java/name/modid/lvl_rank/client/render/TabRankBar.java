package name.modid.lvl_rank.client.render;

import java.util.UUID;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.model.RankAppearance;
import name.modid.lvl_rank.client.network.CubeCraftDetector;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.jspecify.annotations.Nullable;

/**
 * Draws a solid block in front of player names in the tab list, coloured by the player's rank.
 *
 * <p>The colour comes from the cached rank glyph of the player, never from their level. Space for
 * the block is reserved by prefixing each row with spaces.
 */
@Environment(EnvType.CLIENT)
public final class TabRankBar {

	/** Width of a space in the vanilla font, which is what every row is built on. */
	public static final int SPACE_WIDTH = 4;

	private static final int ROW_HEIGHT = 8;

	private TabRankBar() {
	}

	private static boolean usable() {
		// The same server and binding checks evaluate() applies, without the nametag toggles.
		return CubeCraftDetector.isOnCubeCraft() && CubeInfo.cache().isBoundTo(CubeCraftDetector.serverKey());
	}

	/** Whether bars should be drawn: the feature is on and the cache is usable. */
	public static boolean active() {
		return CubeInfo.config().enableRankBars && usable();
	}

	/**
	 * The level to append to a tab row, or {@code null}.
	 */
	public static @Nullable class_2561 levelSuffixFor(@Nullable UUID uuid) {
		// Depends on showLevelInTabList, not enableRankBars, so levels can show without bars.
		if (!CubeInfo.config().showLevelInTabList || !usable()) {
			return null;
		}
		Integer level = CubeInfo.cache().levelOf(uuid);
		return level == null ? null : NametagDecorator.levelSuffix(level);
	}

	/**
	 * Appends the level to a row, separated by a space.
	 */
	public static class_2561 appendLevel(class_2561 original, class_2561 levelSuffix) {
		// A fresh empty parent keeps the space and badge beside the row rather than under the
		// row's own style.
		class_5250 out = class_2561.method_43473();
		out.method_10852(original);
		out.method_10852(class_2561.method_43470(" "));
		out.method_10852(levelSuffix);
		return out;
	}

	/**
	 * The bar colour for this player's rank, or {@code null} for "draw nothing here".
	 */
	public static @Nullable Integer colorFor(@Nullable UUID uuid) {
		if (!active()) {
			return null;
		}
		Integer glyph = CubeInfo.cache().rankGlyphOf(uuid);
		RankAppearance appearance = CubeInfo.configManager().appearanceFor(glyph);
		if (appearance != null) {
			return appearance.argb();
		}
		// With no appearance, a bar is drawn only when drawBarForUnknownRank is on, and then in
		// the unknown-rank colour.
		return CubeInfo.config().drawBarForUnknownRank ? CubeInfo.configManager().unknownRankArgb() : null;
	}

	/** Spaces needed to cover the bar plus a one-pixel gap, at least one. */
	private static int spacesNeeded() {
		int required = CubeInfo.configManager().rankBarWidth() + 1;
		// Ceiling division: a width of 6 needs 7 pixels, and (7 + 3) / 4 gives 2 spaces, or 8
		// pixels. The floor of 1 covers widths below zero.
		return Math.max(1, (required + SPACE_WIDTH - 1) / SPACE_WIDTH);
	}

	/**
	 * The row, with {@link #spacesNeeded} spaces in front of it.
	 */
	public static class_2561 reserveSpace(class_2561 original) {
		class_5250 out = class_2561.method_43473();
		out.method_10852(class_2561.method_43470(" ".repeat(spacesNeeded())));
		out.method_10852(original);
		return out;
	}

	/**
	 * Draws the bar over the reserved gap, clamped to the reserved width.
	 */
	public static void draw(class_332 context, int x, int y, int argb) {
		// Reserved pixels minus the one-pixel gap: 2 spaces leave 7, so a 6-pixel bar still stops
		// one pixel short of the name.
		int available = spacesNeeded() * SPACE_WIDTH - 1;
		int width = Math.min(CubeInfo.configManager().rankBarWidth(), available);
		// Fills a solid ROW_HEIGHT-tall rectangle starting at x, y.
		context.method_25294(x, y, x + width, y + ROW_HEIGHT, argb);
	}
}
