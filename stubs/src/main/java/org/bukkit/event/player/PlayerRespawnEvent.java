// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
	public PlayerRespawnEvent(Player who) { super(who); }
}
