// Stand-in for Minecraft's ServerInfo (intermediary class_642): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

public class class_642 {
    public String name;
    public String field_3761;

    public class_642(String name, String address) {
        this.name = name;
        this.field_3761 = address;
    }

    // The stand-in has no Realms, so no entry is ever a Realm.
    public boolean method_52811() {
        return false;
    }
}
