/*
 * Tests WebBukkit end to end over real sockets. Before any test, one listener per server version
 * is bound through Main.listen, and these listeners are shared by every test. Each test then
 * writes files into a temporary plugins folder and enables a fresh plugin through
 * Main.enablePlugin. Requests are sent as raw HTTP/1.1 GET heads, and the whole reply is read
 * until the server closes the connection.
 */
package me.antonio.noack.webbukkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Handler;
import java.util.logging.Logger;

import net.webbukkit.HTTPRequestEvent;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Player;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Enables WebBukkit as the stand-in server does and asks it for pages through each PacketSplitter. */
public class WebBukkitTest {

	static final String[] VERSIONS = { "v1_7_R1", "v1_7_R2", "v1_7_R3", "v1_7_R4", "v1_8_R1", "v1_8_R2", "v1_8_R3", "v1_8_R4" };
	/**
	 * Maps each version to its bound port; it is filled once in listen() and read by get().
	 */
	static final Map<String, Integer> ports = new HashMap<String, Integer>();

	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	@BeforeClass
	public static void listen() throws Exception {
		for (String version : VERSIONS) {
			// Port 0 lets the system pick a free port, and Main.listen returns the one actually
			// bound.
			ports.put(version, Main.listen(version, 0));
		}
	}

	private WebBukkit enable() throws Exception {
		// A new Server brings a new PluginManager with no listeners, so each enable starts from an
		// empty manager.
		Bukkit.setServer(new Server());
		return (WebBukkit) Main.enablePlugin(plugins.getRoot());
	}

	private File file(String name) {
		// enablePlugin puts the data folder at <root>/<plugin.yml name>, so this path assumes that
		// name is WebBukkit.
		return new File(plugins.getRoot(), "WebBukkit/" + name);
	}

	private void write(String name, String text) throws IOException {
		// Files must exist before enable() so the plugin sees them when it enables.
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	private static String get(String version, String path) throws IOException {
		Socket socket = new Socket("127.0.0.1", ports.get(version));
		try {
			// A reply that never ends stops the read after 5 seconds instead of blocking the test.
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			// "\A" matches only at the start of input, so next() takes every byte up to end of
			// stream; an empty reply gives "".
			Scanner response = new Scanner(socket.getInputStream(), "ISO-8859-1").useDelimiter("\\A");
			return response.hasNext() ? response.next() : "";
		} finally {
			socket.close();
		}
	}

	@Test
	public void firstEnableWritesConfigAnd404Page() throws Exception {
		WebBukkit plugin = enable();
		assertEquals("logMissingPages: true\nuse_PHP_basics: true", read("config.txt"));
		assertEquals(HTTPRequestEvent.getCase404(), read("404.html"));
		assertTrue(plugin.logMissingPages && plugin.basics);
	}

	@Test
	public void enableReadsConfigAndExisting404Page() throws Exception {
		write("config.txt", "logMissingPages: false\nuse_PHP_basics: true");
		write("404.html", "<p>gone</p>");
		WebBukkit plugin = enable();
		assertFalse(plugin.logMissingPages);
		// The expected body has a newline after the file's text "<p>gone</p>".
		assertTrue(get("v1_8_R3", "/missing.html").endsWith("\r\n\r\n<p>gone</p>\n"));
	}

	@Test
	public void servesDataFolderFiles() throws Exception {
		write("index.html", "<h1>home</h1>");
		write("my page.txt", "spaced");
		write("info.php", "<?php secret ?>");
		enable();
		// "/" is answered with index.html, sent as text/html.
		assertEquals("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nConnection: close\r\n\r\n<h1>home</h1>", get("v1_8_R3", "/"));
		assertTrue(get("v1_8_R3", "/my%20page.txt").endsWith("Content-Type: */*\r\nConnection: close\r\n\r\nspaced"));
		// The ?download query must add a Content-Disposition: attachment header.
		assertTrue(get("v1_8_R3", "/index.html?download").contains("\r\nContent-Type: */*\nContent-Disposition: attachment\r\n"));
		String php = get("v1_8_R3", "/info.php");
		// A .php file is still answered with 200, but its source text must not appear in the
		// reply.
		assertTrue(php.startsWith("HTTP/1.1 200 OK") && php.contains("PHP is not supported") && !php.contains("secret"));
	}

	@Test
	public void missingOrOutsideFilesGet404Page() throws Exception {
		// secret.txt sits one level above the data folder, so "/../secret.txt" tries to leave it.
		new File(plugins.getRoot(), "secret.txt").createNewFile();
		enable();
		for (String path : new String[] { "/missing.html", "/../secret.txt" }) {
			String response = get("v1_8_R3", path);
			assertTrue(path, response.startsWith("HTTP/1.1 404 ") && response.endsWith("\r\n\r\n" + HTTPRequestEvent.getCase404()));
		}
	}

	@Test
	public void everyVersionAnswersGet() throws Exception {
		write("index.html", "<h1>home</h1>");
		// Larger than the socket takes at once, so the page goes out over several writes.
		String big = new String(new char[1 << 23]).replace('\0', 'x');
		// 1 << 23 is 8,388,608 'x' characters, one byte each in UTF-8.
		write("big.txt", big);
		enable();
		// The root logger's handlers are saved so the check at the end can confirm that serving
		// through every version adds or removes none.
		Handler[] logging = Logger.getLogger("").getHandlers();
		for (String version : VERSIONS) {
			assertTrue(version, get(version, "/").endsWith("\r\n\r\n<h1>home</h1>"));
			assertTrue(version, get(version, "/big.txt").endsWith("\r\n\r\n" + big));
		}
		assertArrayEquals(logging, Logger.getLogger("").getHandlers());
	}

	/**
	 * Returns a sender that reports the given op flag and records every message it receives into
	 * the shared list.
	 */
	private static Player player(final boolean op, final List<String> messages) {
		return new Player() {
			public boolean isOp() {
				return op;
			}

			public void sendMessage(String message) {
				messages.add(message);
			}
		};
	}

	@Test
	public void webbukkitCommandHelpsConsoleAndOpsOnly() throws Exception {
		WebBukkit plugin = enable();
		List<String> messages = new ArrayList<String>();
		// CommandSender has one abstract method, so messages::add acts as a non-Player,
		// console-like sender.
		plugin.onCommand(messages::add, new Command(), "webbukkit", new String[0]);
		plugin.onCommand(player(true, messages), new Command(), "webbukkit", new String[0]);
		plugin.onCommand(player(false, messages), new Command(), "webbukkit", new String[0]);
		// The three calls must yield exactly two messages, and the second one recorded must begin
		// with the help header.
		assertEquals(2, messages.size());
		assertTrue(messages.get(1).startsWith("[UniportWebserver] [Issue:How to solve]\n"));
	}
}
