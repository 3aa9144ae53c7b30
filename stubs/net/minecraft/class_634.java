// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): only the members lvl_rank and the stand-in launcher use.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class class_634 {
    private final class_642 serverInfo;
    private final List<class_640> players = new ArrayList<>();
    private final List<String> sentCommands = new ArrayList<>();
    private final List<class_1799> openInventory = new ArrayList<>();

    public class_634(class_642 serverInfo) {
        this.serverInfo = serverInfo;
    }

    public Collection<class_640> method_2880() {
        return Collections.unmodifiableList(players);
    }

    public class_642 method_45734() {
        return serverInfo;
    }

    public void method_45730(String command) {
        sentCommands.add(command);
        System.out.println("[SENT] /" + command);
    }

    // Inventory contents packet: replaces the whole open inventory.
    public void method_11153(class_2649 packet) {
        openInventory.clear();
        if (packet.comp_3839() != null) {
            openInventory.addAll(packet.comp_3839());
        }
    }

    // Slot update packet: grows the inventory with empty stacks if the slot is past its end.
    public void method_11109(class_2653 packet) {
        int slot = packet.slot();
        if (slot < 0) {
            return;
        }
        while (openInventory.size() <= slot) {
            openInventory.add(class_1799.field_8037);
        }
        openInventory.set(slot, packet.method_11449());
    }

    public void addPlayer(class_640 entry) {
        players.add(entry);
    }

    public List<String> sentCommands() {
        return Collections.unmodifiableList(sentCommands);
    }

    public List<class_1799> openInventory() {
        return Collections.unmodifiableList(openInventory);
    }
}
