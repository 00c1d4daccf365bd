package net.minecraft.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * Runs each version's PacketSplitter in a netty EmbeddedChannel; v1_7 and v1_8 use two copies of
 * netty, so the channel is driven by reflection.
 */
@RunWith(Parameterized.class)
public class PacketSplitterTest {

	@Parameters(name = "{0}")
	public static List<String> versions() {
		return Arrays.asList("v1_7_R1", "v1_7_R2", "v1_7_R3", "v1_7_R4", "v1_8_R1", "v1_8_R2", "v1_8_R3", "v1_8_R4");
	}

	@Parameter
	public String version;
	private String netty;
	private Object channel;

	@Before
	public void openChannel() throws Exception {
		netty = version.startsWith("v1_7") ? "net.minecraft.util.io.netty" : "io.netty";
		Object handlers = Array.newInstance(Class.forName(netty + ".channel.ChannelHandler"), 1);
		Array.set(handlers, 0, Class.forName("net.minecraft.server." + version + ".PacketSplitter").newInstance());
		channel = Class.forName(netty + ".channel.embedded.EmbeddedChannel").getConstructor(handlers.getClass()).newInstance(handlers);
	}

	/** Hands the bytes of data to the channel as one read and returns the frames split out. */
	private List<String> send(String data) throws Exception {
		Object buf = Class.forName(netty + ".buffer.Unpooled").getMethod("wrappedBuffer", byte[].class)
				.invoke(null, (Object) data.getBytes(StandardCharsets.ISO_8859_1));
		channel.getClass().getMethod("writeInbound", Object[].class).invoke(channel, (Object) new Object[] { buf });
		List<String> frames = new ArrayList<String>();
		for (Object frame; (frame = channel.getClass().getMethod("readInbound").invoke(channel)) != null;) {
			frames.add((String) Class.forName(netty + ".buffer.ByteBuf").getMethod("toString", Charset.class).invoke(frame, StandardCharsets.ISO_8859_1));
		}
		return frames;
	}

	private static String repeat(char c, int count) {
		return new String(new char[count]).replace('\0', c);
	}

	@Test
	public void splitsFramesAndTakesGAsLengthAfterTheFirstRead() throws Exception {
		assertEquals(Arrays.asList("abc", "de"), send("\u0003abc\u0002de"));
		assertEquals(Collections.singletonList(repeat('x', 71)), send("G" + repeat('x', 71)));
	}

	@Test
	public void partialPrefixOrFrameWaitsForMoreBytes() throws Exception {
		// 0xAC 0x02 is the two-byte prefix of 300.
		assertEquals(Collections.emptyList(), send("\u00ac"));
		assertEquals(Collections.emptyList(), send("\u0002" + repeat('x', 299)));
		assertEquals(Collections.singletonList(repeat('x', 300)), send("x"));
	}

	@Test
	public void threePrefixBytesWithHighBitThrow() throws Exception {
		try {
			send("\u0080\u0080\u0080a");
			fail();
		} catch (InvocationTargetException e) {
			assertEquals("CorruptedFrameException", e.getCause().getClass().getSimpleName());
		}
	}
}
