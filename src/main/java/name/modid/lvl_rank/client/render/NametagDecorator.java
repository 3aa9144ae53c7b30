package name.modid.lvl_rank.client.render;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.config.CubeInfoConfig;
import name.modid.lvl_rank.client.model.RankAppearance;
import name.modid.lvl_rank.client.network.CubeCraftDetector;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_270;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.jspecify.annotations.Nullable;

/**
 * Appends a level badge - and, optionally, a coloured rank symbol - to the nametag of every
 * CubeCraft player we have observed.
 */
@Environment(EnvType.CLIENT)
public final class NametagDecorator {

	private NametagDecorator() {
	}

	/**
	 * Why a nametag was or was not decorated.
	 */
	@Environment(EnvType.CLIENT)
	public enum Decision {
		/** Would be decorated. */
		OK("would decorate"),
		/** {@code enableLevelNametags} is off. */
		FEATURE_DISABLED("enableLevelNametags is off"),
		/** Not detected as CubeCraft. */
		NOT_ON_CUBECRAFT("not detected as CubeCraft"),
		/** Cache is not bound to the current server. */
		CACHE_NOT_BOUND("cache not bound to this server"),
		/** Past {@code maxNametagDistance}. */
		TOO_FAR("beyond maxNametagDistance"),
		/** Entity has no UUID to look up. */
		NO_UUID("entity has no UUID"),
		/** It is you, and {@code showLevelOnSelf} is off. */
		SELF_HIDDEN("is you, and showLevelOnSelf is off"),
		/** Excluded by {@code levelVisibility}. */
		VISIBILITY_FILTERED("excluded by levelVisibility"),
		/** No level and no displayable rank cached for this player. */
		NOTHING_KNOWN("no level or rank cached");

		private final String reason;

		Decision(String reason) {
			this.reason = reason;
		}

		public String reason() {
			return reason;
		}
	}

	/** Diagnostic counters. */
	private static volatile long mixinInvocations;
	private static volatile long decorationsApplied;

	public static void countMixinInvocation() {
		mixinInvocations++;
	}

	public static long mixinInvocations() {
		return mixinInvocations;
	}

	public static long decorationsApplied() {
		return decorationsApplied;
	}

	public static void resetCounters() {
		mixinInvocations = 0;
		decorationsApplied = 0;
	}

	private static final Map<Integer, class_2561> SUFFIX_CACHE = new HashMap<>();
	private static int suffixCacheGeneration = -1;

	/** Rank glyph -> coloured symbol text. */
	private static final Map<Integer, class_2561> RANK_CACHE = new HashMap<>();
	private static int rankCacheGeneration = -1;

	/**
	 * Every condition {@link #decorate} requires, stated once, so the reason a label was not
	 * decorated can be reported.
	 */
	public static Decision evaluate(class_1297 entity, double squaredDistance) {
		// Checks run in a fixed order and the first failing one is reported. Config and server
		// checks come before any per-entity lookup.
		CubeInfoConfig config = CubeInfo.config();
		if (!config.enableLevelNametags) {
			return Decision.FEATURE_DISABLED;
		}
		if (!CubeCraftDetector.isOnCubeCraft()) {
			return Decision.NOT_ON_CUBECRAFT;
		}
		if (!CubeInfo.cache().isBoundTo(CubeCraftDetector.serverKey())) {
			return Decision.CACHE_NOT_BOUND;
		}
		double maxDistance = config.maxNametagDistance;
		// Comparing squares avoids a square root: a limit of 64 admits squared distances up to
		// 4096.
		if (squaredDistance > maxDistance * maxDistance) {
			return Decision.TOO_FAR;
		}
		UUID uuid = entity.method_5667();
		if (uuid == null) {
			return Decision.NO_UUID;
		}

		class_310 client = class_310.method_1551();
		class_746 self = client == null ? null : client.field_1724;
		// With no client or no local player, the self check is skipped.
		if (self != null && uuid.equals(self.method_5667()) && !config.showLevelOnSelf) {
			return Decision.SELF_HIDDEN;
		}
		if (!passesVisibilityFilter(entity, self, config)) {
			return Decision.VISIBILITY_FILTERED;
		}
		// Nothing to show unless a level or a resolvable rank is cached.
		boolean haveLevel = CubeInfo.cache().levelOf(uuid) != null;
		// A rank counts only if a glyph is cached and an appearance exists for it, which is
		// exactly what rankFor needs to render.
		boolean haveRank = config.showRankInNametag
			&& CubeInfo.cache().rankGlyphOf(uuid) != null
			&& CubeInfo.configManager().appearanceFor(CubeInfo.cache().rankGlyphOf(uuid)) != null;
		if (!haveLevel && !haveRank) {
			return Decision.NOTHING_KNOWN;
		}
		return Decision.OK;
	}

	/**
	 * @param squaredDistance the label's squared distance to the camera.
	 */
	public static @Nullable class_2561 decorate(class_1297 entity, class_2561 displayName, double squaredDistance) {
		// The gate lives in evaluate() so that this method and the reported reason cannot drift
		// apart.
		if (evaluate(entity, squaredDistance) != Decision.OK) {
			return null;
		}

		CubeInfoConfig config = CubeInfo.config();
		UUID uuid = entity.method_5667();
		Integer level = CubeInfo.cache().levelOf(uuid);
		// The rank is looked up only when showRankInNametag is on.
		@Nullable class_2561 rank = config.showRankInNametag ? rankFor(CubeInfo.cache().rankGlyphOf(uuid)) : null;
		@Nullable class_2561 suffix = level == null ? null : suffixFor(level);

		// Having a rank with no level simply means there is no number to show.
		if (suffix == null && rank == null) {
			return null;
		}

		// Copy, don't rebuild: it preserves any style the server already applied and only
		// appends.
		class_5250 out = displayName.method_27661();
		// The rank comes before the level, each preceded by a space: "Steve" becomes "Steve ▌ [Lv.
		// 5]".
		if (rank != null) {
			out.method_10852(class_2561.method_43470(" "));
			out.method_10852(rank);
		}
		if (suffix != null) {
			out.method_10852(class_2561.method_43470(" "));
			out.method_10852(suffix);
		}
		decorationsApplied++;
		return out;
	}

	private static boolean passesVisibilityFilter(class_1297 entity, @Nullable class_746 self, CubeInfoConfig config) {
		CubeInfoConfig.Visibility visibility = CubeInfo.configManager().visibility();
		// With no local player there are no teams to compare, so every label passes.
		if (visibility == CubeInfoConfig.Visibility.EVERYONE || self == null) {
			return true;
		}
		// Your own label is handled first, so showLevelOnSelf decides it whatever the visibility
		// mode.
		if (entity.method_5667().equals(self.method_5667())) {
			return config.showLevelOnSelf;
		}

		class_270 ownTeam = self.method_5781();
		class_270 otherTeam = entity.method_5781();
		// If you have no team, nobody counts as a teammate. TEAMMATES_ONLY then hides everyone
		// else, and the other non-EVERYONE mode shows everyone.
		boolean teammate = ownTeam != null && ownTeam.method_1206(otherTeam);
		return visibility == CubeInfoConfig.Visibility.TEAMMATES_ONLY ? teammate : !teammate;
	}

	/** The formatted, coloured level badge for the given level. */
	public static @Nullable class_2561 levelSuffix(int level) {
		return suffixFor(level);
	}

	/**
	 * Both caches and their generations are guarded by the class lock, which invalidate() also
	 * takes.
	 */
	private static synchronized @Nullable class_2561 suffixFor(int level) {
		int generation = CubeInfo.configManager().generation();
		// A different generation empties the cache, so badges built under an old format or colour
		// are not reused.
		if (generation != suffixCacheGeneration) {
			SUFFIX_CACHE.clear();
			suffixCacheGeneration = generation;
		}
		class_2561 cached = SUFFIX_CACHE.get(level);
		if (cached != null) {
			return cached;
		}

		String text;
		try {
			// Locale.ROOT keeps digits locale-neutral: a "[Lv. %d]" format with 12 gives "[Lv.
			// 12]".
			text = String.format(Locale.ROOT, CubeInfo.configManager().levelFormat(), level);
		} catch (RuntimeException bad) {
			// A malformed user format string ends up here.
			text = "[Lv. " + level + "]";
		}
		class_2561 badge = class_2561.method_43470(text)
			.method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(CubeInfo.configManager().levelArgb() & 0x00FFFFFF)));
		SUFFIX_CACHE.put(level, badge);
		return badge;
	}

	/**
	 * The coloured rank symbol for a glyph, in the configured rank style.
	 *
	 * @return a styled text for the glyph, or {@code null} when the glyph is unknown or has no
	 *         appearance.
	 */
	private static synchronized @Nullable class_2561 rankFor(@Nullable Integer glyph) {
		// Unknown glyphs return before the generation check and are never cached.
		if (glyph == null) {
			return null;
		}
		RankAppearance appearance = CubeInfo.configManager().appearanceFor(glyph);
		if (appearance == null) {
			return null;
		}
		int generation = CubeInfo.configManager().generation();
		if (generation != rankCacheGeneration) {
			RANK_CACHE.clear();
			rankCacheGeneration = generation;
		}
		class_2561 cached = RANK_CACHE.get(glyph);
		if (cached != null) {
			return cached;
		}
		String content = switch (CubeInfo.configManager().rankStyle()) {
			// Character.toChars turns a glyph above U+FFFF into a surrogate pair.
			case GLYPH -> new String(Character.toChars(glyph));
			case BAR -> "▌";
			case NAME -> "[" + appearance.displayName() + "]";
		};
		class_2561 rank = class_2561.method_43470(content)
			.method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(appearance.rgbColor())));
		RANK_CACHE.put(glyph, rank);
		return rank;
	}

	/**
	 * World labels that ride on a player: returns the label with the level appended, or
	 * {@code null} to leave it alone.
	 */
	public static @Nullable class_2561 decorateFloatingLabel(class_1297 label, class_2561 original) {
		if (!CubeInfo.config().decorateServerNametags) {
			return null;
		}
		class_1297 vehicle = label.method_5854();
		if (vehicle instanceof class_742 player) {
			// Distance from the camera to the label itself.
			class_310 mc = class_310.method_1551();
			// Without a client or camera the distance is 0, so maxNametagDistance cannot hide the
			// label.
			double distanceSquared = mc != null && mc.field_1773.method_19418() != null
				? label.method_5707(mc.field_1773.method_19418().method_71156())
				: 0;
			// The gate is evaluated for the ridden player, not for the label entity.
			if (evaluate(player, distanceSquared) != Decision.OK) {
				return null;
			}
			Integer level = CubeInfo.cache().levelOf(player.method_5667());
			@Nullable class_2561 suffix = level == null ? null : suffixFor(level);
			// Only the level is appended here, so a player with a rank but no level keeps the
			// original label.
			if (suffix == null) {
				return null;
			}
			class_5250 out = original.method_27661();
			out.method_10852(class_2561.method_43470(" "));
			out.method_10852(suffix);
			decorationsApplied++;
			return out;
		}
		return null;
	}

	/** Forgets formatted text so the next frame rebuilds it. */
	public static synchronized void invalidate() {
		// The floating-label cache is cleared as well, since its entries hold text built from
		// these badges. Both generations are reset to -1.
		SUFFIX_CACHE.clear();
		RANK_CACHE.clear();
		FloatingLabelDecorator.invalidate();
		suffixCacheGeneration = -1;
		rankCacheGeneration = -1;
	}
}
