/*
 * Splits incoming bytes into frames, each led by a length prefix of up to three bytes, and passes
 * each whole frame on through the output list. If the first decode call on a channel starts with G
 * or P, the input is handled as HTTP instead: the header is read, an HTTPRequestEvent is fired,
 * and a response built from that event is written back before the channel closes. Incomplete input
 * rewinds the reader so decoding retries once more bytes arrive.
 */
package net.minecraft.server.v1_7_R3;

import java.util.List;

import net.minecraft.util.io.netty.buffer.ByteBuf;
import net.minecraft.util.io.netty.buffer.Unpooled;
import net.minecraft.util.io.netty.channel.ChannelFutureListener;
import net.minecraft.util.io.netty.channel.ChannelHandlerContext;
import net.minecraft.util.io.netty.handler.codec.ByteToMessageDecoder;
import net.minecraft.util.io.netty.handler.codec.CorruptedFrameException;
import net.webbukkit.HTTPRequestEvent;

import org.bukkit.Bukkit;

public class PacketSplitter extends ByteToMessageDecoder {
    /**
     * Starts at -1 and rises on every decode call, so only the first call sees 0.
     */
    int count = -1;

    protected void decode(final ChannelHandlerContext channelHandlerContext, final ByteBuf byteBuf, final List list) {
        ++count;
        // Every early return rewinds to this mark, so a partial prefix is reread from its start.
        byteBuf.markReaderIndex();
        final byte[] array = new byte[3];
        for (int i = 0; i < array.length; ++i) {
            if (!byteBuf.isReadable()) {
                byteBuf.resetReaderIndex();
                return;
            }
            array[i] = byteBuf.readByte();
            // The first byte of a connection being 'G' or 'P' marks an HTTP GET/POST request
            if (count == 0 && i == 0 && (array[0] == 'G' || array[0] == 'P')) {
            	
                sendWebsite(channelHandlerContext, byteBuf, array[0] == 'P');
                return;
            }
            // A byte with its high bit clear ends the prefix; for example, 0xAC 0x02 stops at the
            // second byte.
            if (array[i] >= 0) {
                final int length = new PacketDataSerializer(Unpooled.wrappedBuffer(array)).a();
                if (byteBuf.readableBytes() < length) {
                    byteBuf.resetReaderIndex();
                    return;
                }
                list.add(byteBuf.readBytes(length));
                return;
            }
        }
        // Reached only when all three bytes had their high bit set.
        throw new CorruptedFrameException("length wider than 21-bit");
    }
    
    private void sendWebsite(ChannelHandlerContext channelHandlerContext, ByteBuf buffer, boolean post) {
    	// decode already consumed the first letter, so it is put back in front of the header text.
    	HTTPRequestEvent e = new HTTPRequestEvent((post ? "P" : "G") + readString(buffer), post);
    	buffer.clear();
    	Bukkit.getServer().getPluginManager().callEvent(e);
    	
    	// The status is 200 only when the event holds a byte array or a toSend string.
    	buffer.writeBytes(StringToASCII("HTTP/1.1 " + ((e.toSend == null && !e.useByteArray()) ? "404 Not Found" : "200 OK")));
    	buffer.writeBytes(nextLine);
    	buffer.writeBytes(StringToASCII("Content-Type: " + e.contentType));
    	buffer.writeBytes(nextLine);

    	buffer.writeBytes(StringToASCII("Connection: close"));
    	buffer.writeBytes(nextLine);
    	
    	buffer.writeBytes(nextLine);
    	
		if (e.useByteArray()) {
			buffer.writeBytes(e.byteArr);
		}else {
			buffer.writeBytes(e.toSend().getBytes());
		}
		channelHandlerContext.pipeline().firstContext().writeAndFlush(buffer.readBytes(buffer.readableBytes())).addListener(ChannelFutureListener.CLOSE);
    }
    
    /** Reads bytes until a blank line ends the header or the buffer runs out. */
    public String readString(ByteBuf buf) {
		StringBuilder ret = new StringBuilder();
		// readByte throws once the buffer is empty, and the catch returns whatever was gathered.
		while(true) {
			byte next;
			try { next = buf.readByte(); }
			catch(Exception e) { return ret.toString(); }
			ret.append(byteToChar(next));
			if(endsWithBlankLine(ret)) return ret.toString();
		}
	}

	private static boolean endsWithBlankLine(StringBuilder s) {
		int n = s.length();
		if(n >= 2 && s.charAt(n - 1) == '\n' && s.charAt(n - 2) == '\n') return true;
		return n >= 4 && s.charAt(n - 4) == '\r' && s.charAt(n - 3) == '\n' && s.charAt(n - 2) == '\r' && s.charAt(n - 1) == '\n';
	}
	
	public static char byteToChar(byte value) {
		// Maps a signed byte to 0 to 255; for example, -1 becomes 255, so each byte gives one
		// char.
		return (char)(value < 0 ? 256 + value : value);
	}

    /**
     * Grows by each string's length in StringToASCII; the CRLFs and the body are not counted.
     */
    int bytesWritten = 0;
    static final byte[] nextLine = { 13, 10 };
	/**
	 * Converts the given text to bytes, keeping only the low byte of each char.
	 */
	byte[] StringToASCII(String s) {
		byte[] ret = new byte[s.length()];
        for(int i = 0; i < ret.length; i++)
            ret[i] = (byte)s.charAt(i);
		bytesWritten += ret.length;
		return ret;
	}
}
