/*
 * Stand-in for the Minecraft/Bukkit server that hosts the plugin; no game runs in it. It enables the
 * plugin named by plugin.yml on the class path, listens on 127.0.0.1 with the chosen version's
 * PacketSplitter, and hands console lines to the plugin's onCommand until "stop".
 * Usage: java -jar server.jar [version, e.g. v1_8_R3] [port]
 */
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Main {

	public static void main(String[] args) throws Exception {
		String version = args.length > 0 ? args[0] : "v1_8_R3";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 25565;
		Bukkit.setServer(new Server());
		JavaPlugin plugin = enablePlugin(new File("plugins"));
		System.out.println("Listening on 127.0.0.1:" + listen(version, port) + " with " + version);
		CommandSender console = new CommandSender() {
			public void sendMessage(String message) {
				System.out.println(message);
			}
		};
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// At the end of the input the server goes on; only "stop" ends it.
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split(" +");
			if (words[0].equals("stop")) {
				System.exit(0);
			}
			if (!words[0].isEmpty()) {
				plugin.onCommand(console, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
	}

	/** Creates plugin.yml's main class with the data folder plugins/<name>/ and enables it. */
	public static JavaPlugin enablePlugin(File pluginsFolder) throws Exception {
		Map<?, ?> description = new Yaml().load(Main.class.getClassLoader().getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(Bukkit.getServer(), new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Listens with net.minecraft.server.VERSION.PacketSplitter; v1_7 servers use the copy of
	 * Connections relocated to their netty. Returns the bound port (port 0 takes a free one).
	 */
	public static int listen(String version, int port) throws Exception {
		String connections = version.startsWith("v1_7") ? "Connections17" : "Connections";
		return (Integer) Class.forName("org.bukkit.craftbukkit." + connections).getMethod("listen", String.class, int.class).invoke(null, version, port);
	}
}
