/* Stand-in for the Minecraft 1.8 server's PacketDataSerializer: only the VarInt read PacketSplitter calls. */
package net.minecraft.server.v1_8_R1;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {

	private final ByteBuf buf;

	public PacketDataSerializer(ByteBuf buf) {
		this.buf = buf;
	}

	/** Reads a VarInt: 7 bits a byte, the low group first, the high bit set while more follow. */
	public int e() {
		int value = 0;
		for (int shift = 0;; shift += 7) {
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if (b >= 0) {
				return value;
			}
		}
	}

	public boolean release() {
		return buf.release();
	}
}
