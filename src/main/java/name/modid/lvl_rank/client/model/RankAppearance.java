/*
 * Display name and colour attached to a rank glyph.
 */
package name.modid.lvl_rank.client.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record RankAppearance(String displayName, int rgbColor) {

    /**
     * Drops any high byte and forces full alpha: 0x12345678 becomes 0xFF345678.
     */
    public int argb() {
        return 0xFF000000 | (rgbColor & 0xFFFFFF);
    }
}
