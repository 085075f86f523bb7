// Stand-in for the Bukkit 1.5.2 server: a player's 36 slots and 4 armour slots (helmet, chestplate, leggings, boots).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
	/** An empty armour slot reads as an item of id 0, never null. */
	ItemStack[] getArmorContents();

	void setArmorContents(ItemStack[] items);
}
