package name.modid.lvl_rank.client.compat;

import name.modid.lvl_rank.client.CubeInfo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * Builds the mod's keybindings, all filed under one shared category.
 */
@Environment(EnvType.CLIENT)
public final class KeyBindingCompat {

    // Keybinding category "lvl_rank:cubeinfo".
    private static final class_304.class_11900 CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655(CubeInfo.MOD_ID, "cubeinfo"));

    /**
     * Holds a static factory only; never instantiated.
     */
    private KeyBindingCompat() {
    }

    /** A keybinding with no default key, stored under {@code translationKey}. */
    public static class_304 unbound(String translationKey) {
        // Every binding built here gets key code -1 and the shared CATEGORY; callers choose only
        // the translation key.
        return new class_304(translationKey, class_3675.class_307.field_1668, -1, CATEGORY);
    }
}
