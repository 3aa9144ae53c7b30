// Stand-in for Minecraft's Team (intermediary class_268): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_268 extends class_270 {
    private final String name;
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();

    public class_268(String name) {
        this.name = name;
    }

    public String method_1197() {
        return name;
    }

    public class_2561 method_1144() {
        return prefix;
    }

    public class_2561 method_1136() {
        return suffix;
    }

    public void setPrefix(class_2561 prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(class_2561 suffix) {
        this.suffix = suffix;
    }
}
