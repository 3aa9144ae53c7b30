package name.modid.lvl_rank.client.parser;

import java.util.List;
import java.util.Locale;

import name.modid.lvl_rank.client.CubeInfo;
import name.modid.lvl_rank.client.compat.GameProfileCompat;
import name.modid.lvl_rank.client.network.CubeCraftDetector;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Reads the local player's level out of the "Levels &amp; Experience" item of the profile menu.
 */
@Environment(EnvType.CLIENT)
public final class ProfileMenuParser {
    /**
     * Compared against the trimmed, lower-cased item name, so case and surrounding spaces do not
     * matter.
     */
    private static final String TARGET_ITEM_NAME = "levels & experience";

    private ProfileMenuParser() {
    }

    /**
     * Records the local player's level if the stack is the profile menu's levels item.
     */
    public static void inspectStack(class_1799 stack) {
        // Cheap checks run first. The lore is only read for the target item.
        if (stack == null || stack.method_7960() || !CubeCraftDetector.shouldParse()) {
            return;
        }

        if (!isProfileLevelItem(stack)) {
            return;
        }

        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore == null) {
            return;
        }

        // The first whole "Levels: N" line wins.
        Integer level = findLevelInLore(lore.comp_2400());
        if (level == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        // Without a local player the level is dropped, not kept for later.
        class_746 player = client == null ? null : client.field_1724;
        if (player == null) {
            return;
        }

        // Recorded against the local player.
        if (CubeInfo.cache().recordLevel(player.method_5667(), GameProfileCompat.name(player.method_7334()), level)) {
            CubeInfo.debug("Local player level {} read from the profile menu item.", level);
        }
    }

    /**
     * Whether the stack's item name or custom name reads "Levels &amp; Experience".
     */
    public static boolean isProfileLevelItem(class_1799 stack) {
        // Either of two name components may carry the title. The first one is checked first.
        if (matchesTargetName(stack.method_58694(class_9334.field_49631))) {
            return true;
        }

        return matchesTargetName(stack.method_58694(class_9334.field_50239));
    }

    private static boolean matchesTargetName(class_2561 name) {
        return name != null && name.getString().trim().toLowerCase(Locale.ROOT).equals(TARGET_ITEM_NAME);
    }

    /**
     * Null lines are skipped. Returns null when no line matches.
     */
    public static Integer findLevelInLore(List<class_2561> lines) {
        for (class_2561 line : lines) {
            if (line == null) {
                continue;
            }

            // Only a whole "Levels: N" line counts.
            Integer level = LevelParser.parseProfileLevelsLine(line.getString());
            if (level != null) {
                return level;
            }
        }

        return null;
    }
}
