// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_11890 {
    private final GameProfile profile;

    public class_1657(GameProfile profile) {
        super(new class_1299("minecraft:player"));
        this.profile = profile;
        this.uuid = profile.id();
    }

    public GameProfile method_7334() {
        return profile;
    }

    // The profile name, wrapped in the team prefix and suffix when the player has a team.
    @Override
    public class_2561 method_5476() {
        class_2561 name = class_2561.method_43470(profile.name());
        if (team == null) {
            return name;
        }
        return team.method_1144().method_27661().method_10852(name).method_10852(team.method_1136());
    }

    // Players always show their name tag in the stand-in.
    @Override
    public boolean method_5733() {
        return true;
    }
}
