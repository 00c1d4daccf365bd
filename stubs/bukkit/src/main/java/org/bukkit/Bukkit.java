/* Stand-in for Bukkit's org.bukkit.Bukkit: holds the one server, which the stand-in server sets. */
package org.bukkit;

public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}
}
