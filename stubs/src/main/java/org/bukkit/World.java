// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

/**
 * Only three of Bukkit's methods.
 */
public interface World {
	String getName();

	LivingEntity spawnCreature(Location location, EntityType type);

	Block getBlockAt(int x, int y, int z);
}
