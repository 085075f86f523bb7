// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.inventory;

public interface Inventory {
	ItemStack[] getContents();

	void setContents(ItemStack[] items);

	void clear();

	void addItem(ItemStack... items);
}
