/* Stand-in for Bukkit's InvalidConfigurationException. */
package org.bukkit.configuration;

/**
 * Bukkit also has no-argument, message-only and cause-only constructors.
 */
public class InvalidConfigurationException extends Exception {

	public InvalidConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
