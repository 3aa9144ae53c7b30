// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_746(GameProfile profile) {
        super(profile);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            System.out.println("[ACTION BAR] " + message.getString());
        } else {
            class_310.method_1551().field_1705.method_1743().method_1812(message);
        }
    }
}
