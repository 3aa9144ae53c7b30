package name.modid.lvl_rank.client.parser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2583;

/**
 * A chunk of literal text together with the absolute offset it begins at and the style it
 * carries.
 */
@Environment(EnvType.CLIENT)
public record TextSegment(int start, String literal, class_2583 style) {

	/** Exclusive end offset. */
	public int end() {
		// The end is exclusive: "abc" starting at 5 ends at 8, which is where the following
		// segment starts.
		return start + literal.length();
	}
}
