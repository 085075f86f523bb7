// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.inventory;

/**
 * Five slots with setters only, where Bukkit's EntityEquipment is an interface that also reads
 * them back.
 */
public class EntityEquipment {
	private final ItemStack[] items = new ItemStack[5];

	public void setItemInHand(ItemStack item) { items[0] = item; }

	public void setHelmet(ItemStack item) { items[1] = item; }

	public void setChestplate(ItemStack item) { items[2] = item; }

	public void setLeggings(ItemStack item) { items[3] = item; }

	public void setBoots(ItemStack item) { items[4] = item; }
}
