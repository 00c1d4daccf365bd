/*
 * Checks that string, single-char and char-range writes to HTMLWriter all append, in call order,
 * to its ctx field.
 */
package me.antonio.noack.webbukkit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HTMLWriterTest {

	@Test
	public void gathersEveryWriteFormInCtx() {
		HTMLWriter writer = new HTMLWriter();
		writer.write("<p>");
		writer.write('a');
		// Offset 1 and count 2 of "xbcx" give "bc".
		writer.write("xbcx".toCharArray(), 1, 2);
		assertEquals("<p>abc", writer.ctx);
	}
}
