// Stand-in for Minecraft's HoverEvent (intermediary class_2568): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public interface class_2568 {
    class_5247 method_10892();

    enum class_5247 {
        SHOW_TEXT,
        SHOW_ITEM,
        SHOW_ENTITY
    }

    record class_10613(class_2561 comp_3510) implements class_2568 {
        @Override
        public class_5247 method_10892() {
            return class_5247.SHOW_TEXT;
        }
    }

    record class_10612(class_1799 comp_3509) implements class_2568 {
        @Override
        public class_5247 method_10892() {
            return class_5247.SHOW_ITEM;
        }
    }

    record class_10611(class_5248 comp_3508) implements class_2568 {
        @Override
        public class_5247 method_10892() {
            return class_5247.SHOW_ENTITY;
        }
    }

    final class class_5248 {
        public final class_1299 field_24352;
        /**
         * This stub keeps uuid and name private with no getter, while Minecraft's entity content
         * exposes its type, UUID and optional name as public final fields.
         */
        private final UUID uuid;
        private final Optional<class_2561> name;

        public class_5248(class_1299 type, UUID uuid, class_2561 name) {
            this.field_24352 = type;
            this.uuid = uuid;
            this.name = Optional.ofNullable(name);
        }
    }
}
