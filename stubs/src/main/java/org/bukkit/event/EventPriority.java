// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Bukkit also has LOWEST, HIGH, HIGHEST and MONITOR.
	 */
	LOW, NORMAL
}
