/*
 * Splits incoming bytes into length-prefixed frames, unless the first byte on a connection looks
 * like the start of an HTTP GET or POST, in which case it answers with a web page and closes the
 * connection. Netty calls decode repeatedly as bytes arrive, and each call emits at most one
 * frame. For HTTP, readString reads the request head, a Bukkit event lets plugins supply the
 * reply, and sendWebsite writes the reply into the inbound buffer and sends a copy of it.
 */
package net.minecraft.server.v1_8_R3;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

import net.webbukkit.HTTPRequestEvent;

import org.bukkit.Bukkit;

public class PacketSplitter
  extends ByteToMessageDecoder
{
  /**
   * Counts decode calls on this handler; it is 0 only on the first call, so the HTTP check runs on
   * that call alone.
   */
  int count = -1;
  
  protected void decode(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf, List out)
  {
    this.count += 1;
    // Marks the start so that an incomplete prefix or frame can be rewound and read again once
    // more bytes arrive.
    byteBuf.markReaderIndex();
    byte[] array = new byte[3];
    for (int i = 0; i < array.length; i++)
    {
      if (!byteBuf.isReadable())
      {
        byteBuf.resetReaderIndex();
        return;
      }
      array[i] = byteBuf.readByte();
      // A first byte of 'G' or 'P' on a new connection is taken as an HTTP GET or POST request
      if ((this.count == 0) && (i == 0) && ((array[0] == 'G') || (array[0] == 'P')))
      {
        sendWebsite(channelHandlerContext, byteBuf, array[0] == 'P');
        return;
      }
      PacketDataSerializer pds = new PacketDataSerializer(Unpooled.wrappedBuffer(array));
      // A byte with its high bit clear ends the prefix, so the prefix is one to three bytes long.
      if (array[i] >= 0)
      {
        try
        {
          int length = pds.e();
          if (byteBuf.readableBytes() < length)
          {
            // The whole frame is not here yet, so rewind to before the prefix and wait for a later
            // call.
            byteBuf.resetReaderIndex();
            return;
          }
          // The emitted frame holds only the body bytes that follow the prefix.
          out.add(byteBuf.readBytes(length));
        }
        finally
        {
          pds.release();
        }
        return;
      }
    }
    // Reached only when all three prefix bytes have the high bit set.
    throw new CorruptedFrameException("length wider than 21-bit");
  }
  
  private void sendWebsite(ChannelHandlerContext ctx, ByteBuf buf, boolean post)
  {
    // The first byte was already consumed, so it is put back in front of the request text
    HTTPRequestEvent event = new HTTPRequestEvent((post ? "P" : "G") + readString(buf), post);
    // Empties the inbound buffer so it can be reused to hold the response.
    buf.clear();
    Bukkit.getServer().getPluginManager().callEvent(event);
    // The status is 200 when the event carries either a string body or a byte-array body.
    buf.writeBytes(StringToASCII("HTTP/1.1 " + ((event.toSend == null) && (!event.useByteArray()) ? "404 Not Found" : "200 OK")));
    buf.writeBytes(nextLine);
    buf.writeBytes(StringToASCII("Content-Type: " + event.contentType));
    buf.writeBytes(nextLine);
    buf.writeBytes(StringToASCII("Connection: close"));
    buf.writeBytes(nextLine);
    buf.writeBytes(nextLine);
    if (event.useByteArray()) {
      buf.writeBytes(event.byteArr);
    } else {
      buf.writeBytes(event.toSend().getBytes());
    }
    ctx.writeAndFlush(buf.readBytes(buf.readableBytes())).addListener(ChannelFutureListener.CLOSE);
  }
  
  // The end of the HTTP headers
  static final String headerEnd = "\r\n\r\n";
  
  /**
   * Reads one byte at a time until a blank line ends the request head, or returns the text so far
   * when readByte throws at the end of the buffer.
   */
  public String readString(ByteBuf buf)
  {
    StringBuilder ret = new StringBuilder();
    byte b;
    do
    {
      try
      {
        b = buf.readByte();
      }
      catch (Exception e)
      {
        return ret.toString();
      }
      ret.append(byteToChar(b));
    } while ((!endsWith(ret, "\n\n")) && (!endsWith(ret, headerEnd)));
    return ret.toString();
  }
  
  private static boolean endsWith(StringBuilder sb, String suffix)
  {
    // A builder shorter than the suffix gives a negative start and false; for example, length 3
    // with a 4-character suffix gives -1.
    int start = sb.length() - suffix.length();
    return (start >= 0) && (sb.indexOf(suffix, start) == start);
  }
  
  public static char byteToChar(byte b)
  {
    // Maps a signed byte to 0..255, so -1 becomes 255 and 65 stays 'A'.
    return (char)(b < 0 ? 256 + b : b);
  }
  
  /**
   * Running total of the bytes produced by StringToASCII.
   */
  int bytesWritten = 0;
  static final byte[] nextLine = { 13, 10 };
  
  byte[] StringToASCII(String s)
  {
    byte[] ret = new byte[s.length()];
    for (int i = 0; i < ret.length; i++) {
      // The cast keeps only the low 8 bits of each char.
      ret[i] = ((byte)s.charAt(i));
    }
    this.bytesWritten += ret.length;
    return ret;
  }
}
