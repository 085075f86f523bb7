// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, CommandSender, InventoryHolder {
	String getName();

	PlayerInventory getInventory();

	void updateInventory();
}
