package name.modid.lvl_rank.client.render;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_8113;

import org.jspecify.annotations.Nullable;

/**
 * Appends the level to text display labels that ride a player, and caches the split lines per
 * entity so unchanged labels are not re-split every frame.
 */
@Environment(EnvType.CLIENT)
public final class FloatingLabelDecorator {

	/** Upper bound on cached entries; the cache is cleared once it is reached. */
	private static final int MAX_ENTRIES = 512;

	@Environment(EnvType.CLIENT)
	private record Entry(class_2561 decorated, int width, class_8113.class_8123.class_8125 lines) {
	}

	private static final Map<Integer, Entry> CACHE = new HashMap<>();

	private FloatingLabelDecorator() {
	}

	/**
	 * Returns the split lines of the decorated label, or {@code null} to leave the label alone.
	 */
	public static class_8113.class_8123.@Nullable class_8125 split(
		class_8113.class_8123 entity,
		class_8113.class_8123.class_8230 data,
		class_8113.class_8123.class_8127 splitter
	) {
		class_2561 decorated = NametagDecorator.decorateFloatingLabel(entity, data.comp_1334());
		if (decorated == null) {
			// An entity whose label is no longer decorated gives up its slot.
			CACHE.remove(entity.method_5628());
			return null;
		}
		Entry cached = CACHE.get(entity.method_5628());
		// The hit test compares the decorated text and the line width, so a changed label, level or
		// width triggers a new split.
		if (cached != null && cached.decorated().equals(decorated) && cached.width() == data.comp_1335()) {
			return cached.lines();
		}
		class_8113.class_8123.class_8125 out = splitter.split(decorated, data.comp_1335());
		// The whole cache is cleared instead of evicting single entries. Later calls refill it one
		// entity at a time.
		if (CACHE.size() >= MAX_ENTRIES) {
			CACHE.clear();
		}
		CACHE.put(entity.method_5628(), new Entry(decorated, data.comp_1335(), out));
		return out;
	}

	/** Drops every cached entry. */
	public static void invalidate() {
		CACHE.clear();
	}
}
