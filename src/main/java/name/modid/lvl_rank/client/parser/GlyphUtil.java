package name.modid.lvl_rank.client.parser;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Helpers around CubeCraft's use of the Unicode Private Use Area to render rank glyphs.
 *
 * The characters themselves are not meaningfully readable, so each PUA code point is treated as
 * an opaque identifier.
 */
@Environment(EnvType.CLIENT)
public final class GlyphUtil {
    // Basic Multilingual Plane PUA: U+E000 - U+F8FF
    private static final int BMP_PUA_START = 0xE000;
    /**
     * All bounds are inclusive.
     */
    private static final int BMP_PUA_END = 0xF8FF;

    // Supplementary PUA-A: U+F0000 - U+FFFFD
    private static final int SPUA_A_START = 0xF0000;
    /**
     * The supplementary areas end before the U+xFFFE and U+xFFFF noncharacters.
     */
    private static final int SPUA_A_END = 0xFFFFD;

    // Supplementary PUA-B: U+100000 - U+10FFFD
    private static final int SPUA_B_START = 0x100000;
    private static final int SPUA_B_END = 0x10FFFD;

    private GlyphUtil() {
    }

    public static boolean isPrivateUse(int codePoint) {
        return (codePoint >= BMP_PUA_START && codePoint <= BMP_PUA_END)
                || (codePoint >= SPUA_A_START && codePoint <= SPUA_A_END)
                || (codePoint >= SPUA_B_START && codePoint <= SPUA_B_END);
    }

    /**
     * Returns code points in text order with duplicates kept, or an empty list for an empty
     * string. Surrogate pairs are read as one code point, so supplementary glyphs are found.
     */
    public static List<Integer> findPrivateUseCodePoints(String value) {
        List<Integer> found = new ArrayList<>(2);

        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            if (isPrivateUse(codePoint)) {
                found.add(codePoint);
            }
            i += Character.charCount(codePoint);
        }

        return found;
    }

    public static String format(int codePoint) {
        // Uppercase hex with at least four digits: 0xE001 gives "U+E001" and 0x100000 gives
        // "U+100000".
        return String.format("U+%04X", codePoint);
    }
}
