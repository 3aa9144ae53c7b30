// Stand-in for Minecraft's GameOptionsScreen (intermediary class_4667): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4667 extends class_437 {
    protected final class_437 field_21335;
    protected final class_315 field_21336;
    protected class_353 field_51824;

    public class_4667(class_437 parent, class_315 options, class_2561 title) {
        super(title);
        this.field_21335 = parent;
        this.field_21336 = options;
    }

    @Override
    protected void method_25426() {
        this.field_51824 = new class_353(this.field_21336, this.field_22789, 32);
        method_60325();
        method_37063(class_4185.method_46430(class_5244.field_24334, b -> method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 27, 200, 20).method_46431());
    }

    protected abstract void method_60325();

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Minecraft's options screen also writes the options file when it is removed. This stub does
     * not override method_25432, so closing it saves nothing.
     */
    @Override
    public void method_25419() {
        // method_1507 calls method_25432 on this screen, so it is not called here.
        if (this.field_51824 != null) {
            this.field_51824.method_59869();
        }
        this.field_22787.method_1507(this.field_21335);
    }

    @Override
    public List<class_339> widgets() {
        List<class_339> all = new ArrayList<>();
        if (this.field_51824 != null) {
            all.addAll(this.field_51824.widgets());
        }
        all.addAll(super.widgets());
        return all;
    }
}
