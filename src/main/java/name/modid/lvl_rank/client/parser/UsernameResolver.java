package name.modid.lvl_rank.client.parser;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import name.modid.lvl_rank.client.compat.GameProfileCompat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.jspecify.annotations.Nullable;

/**
 * Finds known player usernames inside rank-stripped text.
 */
@Environment(EnvType.CLIENT)
public final class UsernameResolver {

	/** A username candidate: three to sixteen letters, digits or underscores. */
	private static final Pattern CANDIDATE = Pattern.compile("[A-Za-z0-9_]{3,16}");

	/** Keyed by lower-case name. */
	private final Map<String, GameProfile> byLowercaseName;

	/**
	 * Start and end are matcher offsets into the searched string, with end exclusive.
	 */
	@Environment(EnvType.CLIENT)
	public record Match(int start, int end, GameProfile profile) {
		public String username() {
			return GameProfileCompat.name(profile);
		}
	}

	private UsernameResolver(Map<String, GameProfile> byLowercaseName) {
		this.byLowercaseName = byLowercaseName;
	}

	/**
	 * Builds from the client's live player list. Returns {@code null} when there is no client,
	 * no connection, or no usable player entry.
	 */
	public static @Nullable UsernameResolver fromClient(@Nullable class_310 client) {
		if (client == null) {
			return null;
		}
		class_634 handler = client.method_1562();
		if (handler == null) {
			return null;
		}
		Collection<class_640> entries = handler.method_2880();
		if (entries == null || entries.isEmpty()) {
			return null;
		}
		// Twice the entry count keeps the map under the default 0.75 load factor while it is
		// filled, so it never rehashes.
		Map<String, GameProfile> map = new HashMap<>(entries.size() * 2);
		for (class_640 entry : entries) {
			if (entry == null) {
				continue;
			}
			GameProfile profile = entry.method_2966();
			// The name is required as the key, and the id must be present too. Entries lacking
			// either are dropped.
			if (profile == null || GameProfileCompat.name(profile) == null || GameProfileCompat.id(profile) == null) {
				continue;
			}
			// Names differing only in case share one key, and the later entry in iteration order
			// replaces the earlier one.
			map.put(GameProfileCompat.name(profile).toLowerCase(Locale.ROOT), profile);
		}
		// Returns null instead of an empty resolver, so callers have a single "nothing to resolve"
		// check.
		return map.isEmpty() ? null : new UsernameResolver(map);
	}

	public int knownPlayerCount() {
		return byLowercaseName.size();
	}

	/**
	 * Exact, case-insensitive lookup.
	 */
	public @Nullable GameProfile lookup(@Nullable String username) {
		// Lower-cased with Locale.ROOT, the same as the keys, so matching does not depend on the
		// default locale.
		return username == null ? null : byLowercaseName.get(username.toLowerCase(Locale.ROOT));
	}

	/**
	 * Finds every known username in the string. The regex is greedy, so {@code "shadow_king"}
	 * is one candidate, not {@code shadow} then {@code king}.
	 */
	public List<Match> findIn(String value) {
		List<Match> out = new ArrayList<>(1);
		var matcher = CANDIDATE.matcher(value);
		// find() resumes after the previous match, so candidates never overlap. A 20-character run
		// yields a 16-character candidate and then a 4-character one.
		while (matcher.find()) {
			GameProfile profile = byLowercaseName.get(matcher.group().toLowerCase(Locale.ROOT));
			if (profile != null) {
				out.add(new Match(matcher.start(), matcher.end(), profile));
			}
		}
		return out;
	}

	/**
	 * First match, or {@code null}. {@link #findIn} stays public for callers that want every
	 * match.
	 */
	public @Nullable Match findFirstIn(String value) {
		List<Match> all = findIn(value);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Keeps only runs of name characters, joined by single spaces.
	 */
	public static String stripDecorations(String value) {
		// Any separators collapse to one space, and runs shorter than three characters disappear:
		// "[MVP+] Jo Steve" becomes "MVP Steve".
		StringBuilder sb = new StringBuilder(value.length());
		var matcher = CANDIDATE.matcher(value);
		while (matcher.find()) {
			if (!sb.isEmpty()) {
				sb.append(' ');
			}
			sb.append(matcher.group());
		}
		return sb.toString();
	}
}
