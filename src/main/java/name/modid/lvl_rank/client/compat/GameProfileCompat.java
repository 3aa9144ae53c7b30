package name.modid.lvl_rank.client.compat;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jspecify.annotations.Nullable;

/**
 * Null-safe wrappers over {@link GameProfile}'s id/name accessors.
 */
@Environment(EnvType.CLIENT)
public final class GameProfileCompat {

    /**
     * Holds static helpers only; never instantiated.
     */
    private GameProfileCompat() {
    }

    /** The profile's UUID, or {@code null} if {@code profile} is null. */
    public static @Nullable UUID id(@Nullable GameProfile profile) {
        // id() and name() are read only after the null check, so a missing profile yields null
        // instead of an exception.
        return profile == null ? null : profile.id();
    }

    /** The profile's name, or {@code null} if {@code profile} is null. */
    public static @Nullable String name(@Nullable GameProfile profile) {
        return profile == null ? null : profile.name();
    }
}
