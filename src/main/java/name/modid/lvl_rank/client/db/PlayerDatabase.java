/*
 * Keeps remembered player profiles in memory as a two-level map (network, then UUID string to
 * Entry) and mirrors it to a JSON file in the Fabric config directory. load replaces the whole
 * in-memory root from disk; absorb, prune and clear change it under the instance lock and set the
 * dirty flag. saveIfDirty turns the root into JSON under that same lock and writes the text on a
 * background thread. The writing flag keeps background writes from overlapping, and a skipped or
 * failed write leaves dirty set so a later call tries again. seed and the size methods read the
 * maps without taking the lock.
 */
package name.modid.lvl_rank.client.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.model.CubePlayerInfo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.jspecify.annotations.Nullable;

/**
 * The local player database, kept per network (host) and keyed by player UUID. Persisted to a
 * single JSON file under {@code config/}; written asynchronously whenever it has changed.
 */
@Environment(EnvType.CLIENT)
public final class PlayerDatabase {

    /**
     * Pretty printing keeps the file readable by hand, and with HTML escaping off, characters such
     * as < or & in names are written as they are.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /** Cap on stored entries per network; the oldest are dropped first when pruning. */
    private static final int MAX_ENTRIES_PER_NETWORK = 5000;

    /** One remembered player. {@code seen} is the epoch millis it was last observed. */
    @Environment(EnvType.CLIENT)
    public static final class Entry {
        public String name;
        /**
         * Level and rank may be null; absorb only overwrites them with non-null values, so a known
         * value survives later snapshots that lack it.
         */
        public @Nullable Integer level;
        public @Nullable Integer rank;
        public long seen;

        /**
         * The no-argument constructor is the one Gson uses when it reads entries from the file.
         */
        public Entry() {
        }

        public Entry(String name, @Nullable Integer level, @Nullable Integer rank, long seen) {
            this.name = name;
            this.level = level;
            this.rank = rank;
            this.seen = seen;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Root {
        /**
         * The outer key is the network and the inner key is the UUID in string form; the field
         * name is also the key in the JSON file.
         */
        Map<String, Map<String, Entry>> networks = new HashMap<>();
    }

    /**
     * Resolved lazily by path(); if two threads race, both compute the same location.
     */
    private volatile @Nullable Path path;
    private volatile Root root = new Root();
    /**
     * dirty marks unsaved changes, and writing is true while a background write runs.
     */
    private final AtomicBoolean dirty = new AtomicBoolean();
    private final AtomicBoolean writing = new AtomicBoolean();
    private volatile boolean loaded;

    public Path path() {
        Path p = path;
        if (p == null) {
            p = FabricLoader.getInstance().getConfigDir().resolve("lvl_rank-players.json");
            path = p;
        }
        return p;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int size(@Nullable String network) {
        Map<String, Entry> map = network == null ? null : root.networks.get(network);
        return map == null ? 0 : map.size();
    }

    public int totalSize() {
        int total = 0;
        for (Map<String, Entry> map : root.networks.values()) total += map.size();
        return total;
    }

    /** Loads the database from disk; unreadable or corrupt files start empty. */
    public synchronized void load() {
        Root loaded = new Root();
        Path file = path();
        // With no file present, the empty root built above is used.
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Root parsed = GSON.fromJson(reader, Root.class);
                // An empty file parses to null, and an explicit null networks value leaves the map
                // null; both cases keep the empty root.
                if (parsed != null && parsed.networks != null) loaded = parsed;
            } catch (IOException | JsonSyntaxException e) {
                CubeInfo.LOGGER.warn("{}Could not read the player database at {} ({}). Starting empty.",
                        CubeInfo.PREFIX, file, e.toString());
            }
        }
        // The root is swapped in only after parsing finishes, so readers never see a partly built
        // map.
        this.root = loaded;
        this.loaded = true;
        CubeInfo.LOGGER.info("{}Player database loaded: {} players across {} network(s).",
                CubeInfo.PREFIX, totalSize(), loaded.networks.size());
    }

    /**
     * Passes every stored profile of {@code network} that has a valid UUID and a name to the
     * consumer. Returns how many were passed.
     */
    public int seed(@Nullable String network, BiConsumer<UUID, Entry> consumer) {
        if (network == null) return 0;
        Map<String, Entry> map = root.networks.get(network);
        if (map == null || map.isEmpty()) return 0;
        int seeded = 0;
        for (Map.Entry<String, Entry> mapped : map.entrySet()) {
            // Keys that are not valid UUIDs are skipped here but stay in the stored data.
            UUID uuid = parseUuid(mapped.getKey());
            Entry entry = mapped.getValue();
            if (uuid == null || entry == null || entry.name == null) continue;
            consumer.accept(uuid, entry);
            seeded++;
        }
        return seeded;
    }

    /**
     * Absorbs freshly observed profile data. Only snapshots that carry level or rank data are
     * stored; for those the name is refreshed and the newest timestamp is kept.
     */
    public synchronized void absorb(@Nullable String network, List<CubePlayerInfo> snapshot) {
        if (network == null || snapshot.isEmpty()) return;
        Map<String, Entry> map = root.networks.computeIfAbsent(network, k -> new HashMap<>());
        for (CubePlayerInfo info : snapshot) {
            // Snapshots with neither level nor rank are not stored and do not refresh existing
            // entries.
            if (info.level() == null && info.rankGlyphCodePoint() == null) continue;
            String key = info.uuid().toString();
            Entry entry = map.get(key);
            if (entry == null) {
                map.put(key, new Entry(info.username(), info.level(), info.rankGlyphCodePoint(), info.lastUpdated()));
            } else {
                entry.name = info.username();
                if (info.level() != null) entry.level = info.level();
                if (info.rankGlyphCodePoint() != null) entry.rank = info.rankGlyphCodePoint();
                // Taking the maximum stops an older snapshot from moving the last-seen time
                // backwards.
                entry.seen = Math.max(entry.seen, info.lastUpdated());
            }
        }
        // Set even when every snapshot was skipped, which can cause a write with no change.
        dirty.set(true);
    }

    /** Drops entries not seen in the last {@code keepDays} days and caps each network. */
    public synchronized void prune(long keepDays) {
        // For keepDays 30 the cutoff is now minus 2,592,000,000 ms; keepDays of zero or less turns
        // off age pruning, since no time is below Long.MIN_VALUE, but null entries are still
        // removed.
        long cutoff = keepDays <= 0 ? Long.MIN_VALUE : System.currentTimeMillis() - keepDays * 24L * 60L * 60L * 1000L;
        int removed = 0;
        for (Map<String, Entry> map : root.networks.values()) {
            int before = map.size();
            map.values().removeIf(entry -> entry == null || entry.seen < cutoff);
            if (map.size() > MAX_ENTRIES_PER_NETWORK) {
                List<Map.Entry<String, Entry>> entries = new ArrayList<>(map.entrySet());
                // Sorting oldest first makes the loop drop the least recently seen entries; for
                // 5003 entries, excess is 3 and the three oldest go. excess is computed once,
                // before any removal.
                entries.sort(Comparator.comparingLong(e -> e.getValue().seen));
                for (int i = 0, excess = map.size() - MAX_ENTRIES_PER_NETWORK; i < excess; i++) {
                    map.remove(entries.get(i).getKey());
                }
            }
            removed += before - map.size();
        }
        if (removed > 0) {
            dirty.set(true);
            CubeInfo.debug("Pruned {} stale database entries.", removed);
        }
    }

    /** Removes all stored data — one network, or everything when {@code network} is null. */
    public synchronized void clear(@Nullable String network) {
        if (network == null) root.networks.clear();
        else root.networks.remove(network);
        // Marks dirty even when the named network was not stored.
        dirty.set(true);
    }

    /** Writes the database to disk if it changed since the last write. */
    public void saveIfDirty() {
        // dirty is cleared before writing; if a write is already running it is set again, so the
        // next call saves these changes.
        if (!dirty.compareAndSet(true, false)) return;
        if (!writing.compareAndSet(false, true)) {
            dirty.set(true);
            return;
        }
        String json;
        // Serializing under the lock keeps absorb, prune and clear from changing the maps mid-way.
        synchronized (this) {
            json = GSON.toJson(root);
        }
        Path file = path();
        CompletableFuture.runAsync(() -> {
            try {
                Files.createDirectories(file.getParent());
                // Writing to a sibling temp file and then moving it replaces the real file only
                // once the full text is written.
                Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
                try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                    writer.write(json);
                }
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                CubeInfo.LOGGER.warn("{}Could not write the player database at {}: {}", CubeInfo.PREFIX, file, e.toString());
                // Restoring dirty makes the next saveIfDirty try the write again.
                dirty.set(true);
            } finally {
                // Released in every case, so a failed write never blocks later saves.
                writing.set(false);
            }
        });
    }

    /**
     * Returns null for malformed strings instead of throwing, which lets seed skip bad keys.
     */
    private static @Nullable UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
