// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
	private final Player player;

	protected PlayerEvent(Player who) { player = who; }

	public Player getPlayer() { return player; }
}
