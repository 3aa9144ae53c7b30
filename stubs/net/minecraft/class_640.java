// Stand-in for Minecraft's PlayerListEntry (intermediary class_640): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private class_2561 displayName;
    private class_268 team;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_2561 method_2971() {
        return displayName;
    }

    public class_268 method_2955() {
        return team;
    }

    public void setDisplayName(class_2561 displayName) {
        this.displayName = displayName;
    }

    public void setTeam(class_268 team) {
        this.team = team;
    }
}
