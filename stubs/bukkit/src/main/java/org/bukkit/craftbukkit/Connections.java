/*
 * Stand-in for the Minecraft server's network listener, on io.netty. The stubs/netty17 module holds
 * a copy of this class relocated to net.minecraft.util.io.netty, named Connections17.
 */
package org.bukkit.craftbukkit;

import java.net.InetSocketAddress;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

public class Connections {

	/** Each connection gets the version's PacketSplitter first, then a handler printing the frames. */
	public static int listen(String version, int port) throws Exception {
		final Class<?> splitter = Class.forName("net.minecraft.server." + version + ".PacketSplitter");
		Channel channel = new ServerBootstrap().group(new NioEventLoopGroup()).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<Channel>() {
					@Override
					protected void initChannel(Channel ch) throws Exception {
						ch.pipeline().addLast((ChannelHandler) splitter.newInstance(), new ChannelInboundHandlerAdapter() {
							// Stands for the server's packet decoder.
							@Override
							public void channelRead(ChannelHandlerContext ctx, Object msg) {
								ByteBuf frame = (ByteBuf) msg;
								System.out.println("Frame of " + frame.readableBytes() + " bytes: " + ByteBufUtil.hexDump(frame));
								frame.release();
							}

							@Override
							public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
								System.out.println("Connection closed: " + cause);
								ctx.close();
							}
						});
					}
				}).bind("127.0.0.1", port).sync().channel();
		return ((InetSocketAddress) channel.localAddress()).getPort();
	}
}
