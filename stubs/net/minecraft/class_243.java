// Stand-in for Minecraft's Vec3d (intermediary class_243): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public record class_243(double x, double y, double z) {
    public double squaredDistanceTo(class_243 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
