// Stand-in for Minecraft's ClickableWidget (intermediary class_339): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public abstract class class_339 {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean field_22763 = true;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public class_2561 method_25369() {
        return this.message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** What a click does; plain widgets do nothing. */
    public void press() {
    }
}
