// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event;

/**
 * Every event can be cancelled here; in Bukkit only Cancellable events can.
 */
public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() { return cancelled; }

	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
