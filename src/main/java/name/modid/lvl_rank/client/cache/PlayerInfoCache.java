package name.modid.lvl_rank.client.cache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.model.CubePlayerInfo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jspecify.annotations.Nullable;

/**
 * In-memory, per-connection cache of everything CubeInfo has learned about players.
 *
 * <p>The cache is bound to a server key. When the connection target changes the cache is wiped
 * to avoid carrying information from one server onto another.</p>
 */
@Environment(EnvType.CLIENT)
public final class PlayerInfoCache {

    /**
     * Updates go through compute(), which is atomic per key, so concurrent writes to one player do
     * not overwrite each other.
     */
    private final Map<UUID, CubePlayerInfo> entries = new ConcurrentHashMap<>();

    /** Rank glyphs encountered that are not mapped to a known rank. */
    private final Set<Integer> unknownGlyphs = ConcurrentHashMap.newKeySet();

    /** Unknown glyphs that were already reported, to avoid repeated reports. */
    private final Set<Integer> reportedUnknownGlyphs = ConcurrentHashMap.newKeySet();

    /**
     * Volatile so isBoundTo() from another thread sees the latest binding.
     */
    private volatile @Nullable String boundServer;

    /** Binds the cache to the supplied server key, clearing data when the target changed. */
    public void bind(@Nullable String serverKey) {
        String previous = boundServer;
        // Null-safe: null to null is unchanged, while null to a key or a key to null counts as a
        // change.
        boolean changed = previous == null ? serverKey != null : !previous.equals(serverKey);
        if (changed) {
            if (!entries.isEmpty()) {
                CubeInfo.debug("Connection target changed ({} -> {}), clearing {} cached players.",
                        previous, serverKey, entries.size());
            }
            // Clear before storing the new key so data from the old server is never bound to the
            // new one.
            clear();
            boundServer = serverKey;
        }
    }

    /** @return the server key this cache is currently bound to, or {@code null} when unbound. */
    public @Nullable String boundServer() {
        return boundServer;
    }

    /** @return {@code true} when the cache is bound to the given server key. */
    public boolean isBoundTo(@Nullable String serverKey) {
        String bound = boundServer;
        // An unbound cache matches nothing, not even a null key.
        return bound != null && bound.equals(serverKey);
    }

    /** @return the stored info for a player, or {@code null} when nothing is known. */
    public @Nullable CubePlayerInfo get(@Nullable UUID uuid) {
        return uuid == null ? null : entries.get(uuid);
    }

    /** @return the cached level for a player, or {@code null} when nothing is known. */
    public @Nullable Integer levelOf(@Nullable UUID uuid) {
        CubePlayerInfo info = get(uuid);
        return info == null ? null : info.level();
    }

    /** @return the cached rank glyph code point of a player, or {@code null} when not detected. */
    public @Nullable Integer rankGlyphOf(@Nullable UUID uuid) {
        CubePlayerInfo info = get(uuid);
        return info == null ? null : info.rankGlyphCodePoint();
    }

    /** @return how many players are currently tracked. */
    public int size() {
        return entries.size();
    }

    /**
     * Produces an immutable snapshot of every tracked player, sorted case-insensitively by name.
     * The returned list is detached from the live cache.
     */
    public List<CubePlayerInfo> snapshot() {
        List<CubePlayerInfo> copy = new ArrayList<>(entries.values());
        copy.sort(Comparator.comparing(CubePlayerInfo::username, String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(copy);
    }

    /**
     * @return rank glyph code points that were encountered but are not mapped to a known rank,
     * sorted ascending.
     */
    public List<Integer> unknownGlyphs() {
        List<Integer> copy = new ArrayList<>(unknownGlyphs);
        copy.sort(Comparator.naturalOrder());
        return List.copyOf(copy);
    }

    /**
     * Ensures an entry exists for the given player, refreshing the name and timestamp of an
     * existing one.
     */
    public void touch(UUID uuid, String username) {
        entries.compute(uuid, (key, old) -> old == null
                ? CubePlayerInfo.empty(key, username)
                : old.withUsername(username).touched());
    }

    /**
     * Records a level for a player. Levels outside 0..100000 are ignored.
     *
     * @return {@code true} when the stored level actually changed.
     */
    public boolean recordLevel(UUID uuid, String username, int level) {
        // Both bounds are inclusive: 0 and 100000 are stored, -1 and 100001 are rejected without
        // creating an entry.
        if (level < 0 || level > 100_000) {
            return false;
        }
        // A one-element array carries the result out of the lambda, which cannot assign captured
        // locals.
        boolean[] changed = new boolean[1];
        entries.compute(uuid, (key, old) -> {
            CubePlayerInfo base = old == null ? CubePlayerInfo.empty(key, username) : old.withUsername(username);
            changed[0] = !java.util.Objects.equals(level, base.level());
            return base.withLevel(level);
        });
        return changed[0];
    }

    /**
     * Records which rank glyph a player uses.
     *
     * @param known whether the glyph resolves to a known rank (used to collect unknown glyphs)
     * @return {@code true} when an unknown glyph is reported for the first time.
     */
    public boolean recordRankGlyph(UUID uuid, String username, int codePoint, boolean known) {
        // The glyph is stored whether or not it is known.
        entries.compute(uuid, (key, old) -> {
            CubePlayerInfo base = old == null ? CubePlayerInfo.empty(key, username) : old.withUsername(username);
            return base.withRankGlyph(codePoint);
        });
        if (!known) {
            unknownGlyphs.add(codePoint);
            // Set.add is true only the first time, so each unknown glyph is reported once until
            // clear().
            return reportedUnknownGlyphs.add(codePoint);
        }
        return false;
    }

    /** Removes entries that have not been updated within the given time-to-live in milliseconds. */
    public void pruneStale(long ttlMillis) {
        // A zero or negative TTL turns pruning off.
        if (ttlMillis <= 0) {
            return;
        }
        // E.g. ttl 60,000 at time T removes entries last updated before T - 60,000.
        long cutoff = System.currentTimeMillis() - ttlMillis;
        boolean removed = entries.entrySet().removeIf(entry -> entry.getValue().lastUpdated() < cutoff);
        if (removed) {
            CubeInfo.debug("Pruned stale cache entries, {} remain.", entries.size());
        }
    }

    /** Empties the cache but keeps the server binding. */
    public void clear() {
        // The binding stays, so a later bind() to the same server keeps the cache empty instead of
        // reclearing it.
        entries.clear();
        unknownGlyphs.clear();
        reportedUnknownGlyphs.clear();
    }

    /** Forgets everything, including the server binding. */
    public void reset() {
        clear();
        boundServer = null;
    }
}
