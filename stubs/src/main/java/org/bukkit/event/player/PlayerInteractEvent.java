// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Keeps only the clicked block, with no action or item as Bukkit's event has.
 */
public class PlayerInteractEvent extends PlayerEvent {
	private final Block clicked;

	public PlayerInteractEvent(Player who, Block clicked) {
		super(who);
		this.clicked = clicked;
	}

	public Block getClickedBlock() { return clicked; }
}
