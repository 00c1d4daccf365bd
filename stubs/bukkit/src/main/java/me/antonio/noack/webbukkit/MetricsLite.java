/*
 * Stand-in for the MetricsLite client that WebBukkit starts on enable. Its statistics server can't
 * be reached from here, so this stand-in sends nothing.
 */
package me.antonio.noack.webbukkit;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class MetricsLite {

	public MetricsLite(Plugin plugin) throws IOException {
	}

	/** Starts nothing and says so. */
	public boolean start() {
		return false;
	}
}
