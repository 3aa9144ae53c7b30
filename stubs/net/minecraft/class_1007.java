// Stand-in for Minecraft's PlayerEntityRenderer (intermediary class_1007): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_1007 {
    public class_1007() {
    }

    public void method_62604(class_11890 player, class_10055 state, float tickProgress) {
        state.field_53337 = player.method_5733() ? player.method_5476() : null;
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_71156();
        state.field_53332 = player.method_5707(camera);
    }
}
