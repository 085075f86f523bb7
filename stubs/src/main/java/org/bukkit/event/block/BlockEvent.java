// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Holds the player in the base class, where Bukkit's BlockEvent holds only the block.
 */
public abstract class BlockEvent extends Event {
	private final Block block;
	private final Player player;

	protected BlockEvent(Block block, Player player) {
		this.block = block;
		this.player = player;
	}

	public Block getBlock() { return block; }

	public Player getPlayer() { return player; }
}
