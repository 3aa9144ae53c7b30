// Stand-in for Minecraft's PlayerListHud (intermediary class_355): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_355 {
    private final class_310 client;

    public class_355(class_310 client) {
        this.client = client;
    }

    // Draws one row per player list entry, in list order, 9 px apart.
    public void method_1919(class_332 context, int scaledWindowWidth, class_269 scoreboard, class_266 objective) {
        class_634 handler = client.method_1562();
        Collection<class_640> entries = handler == null ? List.of() : handler.method_2880();
        int row = 0;
        for (class_640 entry : entries) {
            class_2561 text = method_1918(entry);
            context.method_27535(client.field_1772, text, 10, 10 + 9 * row, 0xFFFFFFFF);
            row++;
        }
    }

    public class_2561 method_1918(class_640 entry) {
        if (entry.method_2971() != null) {
            return entry.method_2971();
        }
        class_2561 name = class_2561.method_43470(entry.method_2966().name());
        class_268 team = entry.method_2955();
        if (team == null) {
            return name;
        }
        return team.method_1144().method_27661().method_10852(name).method_10852(team.method_1136());
    }
}
