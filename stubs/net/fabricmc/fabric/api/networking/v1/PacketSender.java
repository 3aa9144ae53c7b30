// Stand-in for Fabric API's PacketSender: the mod never sends packets through it, so it is empty.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
