/* Stand-in for the Minecraft 1.7 server's PacketDataSerializer: only the VarInt read PacketSplitter calls. */
package net.minecraft.server.v1_7_R1;

import net.minecraft.util.io.netty.buffer.ByteBuf;

public class PacketDataSerializer {

	private final ByteBuf buf;

	public PacketDataSerializer(ByteBuf buf) {
		this.buf = buf;
	}

	/** Reads a VarInt: 7 bits a byte, the low group first, the high bit set while more follow. */
	public int a() {
		int value = 0;
		for (int shift = 0;; shift += 7) {
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if (b >= 0) {
				return value;
			}
		}
	}
}
