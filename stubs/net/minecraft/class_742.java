// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(GameProfile profile) {
        super(profile);
    }
}
