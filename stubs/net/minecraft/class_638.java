// Stand-in for Minecraft's ClientWorld (intermediary class_638): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_638 {
    private final List<class_1297> entities = new ArrayList<>();

    public Iterable<class_1297> method_18112() {
        return Collections.unmodifiableList(entities);
    }

    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }
}
