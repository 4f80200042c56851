// Stand-in for Fabric API's PacketSender, written for this mod (see README); the mod sends nothing through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
