// Stand-in for Minecraft's ClickEvent (intermediary class_2558): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.net.URI;

public interface class_2558 {
    class_2559 method_10845();

    /**
     * The constants here carry nothing more, unlike Minecraft, where each action also holds its
     * serialized name and a flag for whether it may be set by users.
     */
    enum class_2559 {
        OPEN_URL,
        OPEN_FILE,
        RUN_COMMAND,
        SUGGEST_COMMAND,
        CHANGE_PAGE,
        COPY_TO_CLIPBOARD,
        CUSTOM
    }

    record class_10608(URI comp_3505) implements class_2558 {
        @Override
        public class_2559 method_10845() {
            return class_2559.OPEN_URL;
        }
    }

    record class_10607(String comp_3504) implements class_2558 {
        @Override
        public class_2559 method_10845() {
            return class_2559.OPEN_FILE;
        }
    }

    record class_10609(String comp_3506) implements class_2558 {
        @Override
        public class_2559 method_10845() {
            return class_2559.RUN_COMMAND;
        }
    }

    record class_10610(String comp_3507) implements class_2558 {
        @Override
        public class_2559 method_10845() {
            return class_2559.SUGGEST_COMMAND;
        }
    }

    record class_10605(int comp_3502) implements class_2558 {
        @Override
        public class_2559 method_10845() {
            return class_2559.CHANGE_PAGE;
        }
    }

    record class_10606(String comp_3503) implements class_2558 {
        @Override
        public class_2559 method_10845() {
            return class_2559.COPY_TO_CLIPBOARD;
        }
    }

    record class_11506(class_2960 comp_4378) implements class_2558 {
        @Override
        public class_2559 method_10845() {
            return class_2559.CUSTOM;
        }
    }
}
