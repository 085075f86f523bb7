// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public IllegalPluginAccessException(String message) { super(message); }
}
