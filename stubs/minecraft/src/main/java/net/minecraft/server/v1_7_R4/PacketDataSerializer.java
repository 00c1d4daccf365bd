/* Stand-in for the Minecraft 1.7 server's PacketDataSerializer: the same as v1_7_R1's. */
package net.minecraft.server.v1_7_R4;

import net.minecraft.util.io.netty.buffer.ByteBuf;

public class PacketDataSerializer extends net.minecraft.server.v1_7_R1.PacketDataSerializer {

	public PacketDataSerializer(ByteBuf buf) {
		super(buf);
	}
}
