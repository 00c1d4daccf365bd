/* Stand-in for Bukkit's Event. */
package org.bukkit.event;

public abstract class Event {

	public abstract HandlerList getHandlers();
}
