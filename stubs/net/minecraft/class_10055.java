// Stand-in for Minecraft's PlayerEntityRenderState (intermediary class_10055): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_10055 {
    public class_2561 field_53337;
    public double field_53332;
}
