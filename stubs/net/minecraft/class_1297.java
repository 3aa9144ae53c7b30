// Stand-in for Minecraft's Entity (intermediary class_1297): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class class_1297 {
    private static int nextId;

    public int id = ++nextId;
    /**
     * The UUID is derived from the id, so entity 3 gets 00000000-0000-0000-0000-000000000003,
     * whereas Minecraft assigns random ones.
     */
    public UUID uuid = new UUID(0, id);
    public class_243 pos = new class_243(0, 0, 0);
    public class_2561 customName;
    public boolean customNameVisible;
    public class_1299 type;
    public class_268 team;

    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();

    public class_1297(class_1299 type) {
        this.type = type;
    }

    public UUID method_5667() {
        return uuid;
    }

    public int method_5628() {
        return id;
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public double method_5707(class_243 point) {
        return pos.squaredDistanceTo(point);
    }

    public double method_5858(class_1297 other) {
        return pos.squaredDistanceTo(other.pos);
    }

    public class_2561 method_5797() {
        return customName;
    }

    public boolean method_5807() {
        return customNameVisible;
    }

    public class_1299 method_5864() {
        return type;
    }

    public class_2561 method_5476() {
        // Without a custom name, this falls back to the type id as literal text, not to
        // Minecraft's translated type name.
        return customName != null ? customName : class_2561.method_43470(type.toString());
    }

    public boolean method_5733() {
        return customNameVisible && customName != null;
    }

    public List<class_1297> method_5685() {
        return Collections.unmodifiableList(passengers);
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public class_268 method_5781() {
        return team;
    }

    public void setPosition(double x, double y, double z) {
        pos = new class_243(x, y, z);
    }

    // Leaves the current vehicle (if any) and becomes a passenger of the new one.
    public void startRiding(class_1297 newVehicle) {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
        }
        vehicle = newVehicle;
        if (newVehicle != null) {
            newVehicle.passengers.add(this);
        }
    }
}
