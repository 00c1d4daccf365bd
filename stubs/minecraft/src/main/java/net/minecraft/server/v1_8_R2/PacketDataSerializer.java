/* Stand-in for the Minecraft 1.8 server's PacketDataSerializer: the same as v1_8_R1's. */
package net.minecraft.server.v1_8_R2;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer extends net.minecraft.server.v1_8_R1.PacketDataSerializer {

	public PacketDataSerializer(ByteBuf buf) {
		super(buf);
	}
}
