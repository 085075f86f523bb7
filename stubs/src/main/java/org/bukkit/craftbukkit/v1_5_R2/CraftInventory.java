// Stand-in for the Bukkit 1.5.2 server: an inventory; a player's also has 4 armour slots.
package org.bukkit.craftbukkit.v1_5_R2;

import java.util.*;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventory implements PlayerInventory {
	private final ItemStack[] items;
	private final ItemStack[] armor = new ItemStack[4];

	public CraftInventory(int size) {
		items = new ItemStack[size];
		setArmorContents(armor);
	}

	public ItemStack[] getContents() { return items.clone(); }

	public void setContents(ItemStack[] contents) {
		clear();
		System.arraycopy(contents, 0, items, 0, Math.min(contents.length, items.length));
	}

	/** Empties the slots, not the armour. */
	public void clear() { Arrays.fill(items, null); }

	public void addItem(ItemStack... add) {
		// Never merges into existing stacks and drops an item when full; Bukkit stacks them and
		// returns the leftovers.
		for (ItemStack item : add) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] == null) {
					items[i] = item;
					break;
				}
			}
		}
	}

	public ItemStack[] getArmorContents() { return armor.clone(); }

	public void setArmorContents(ItemStack[] worn) {
		for (int i = 0; i < armor.length; i++) armor[i] = worn[i] == null ? new ItemStack(0) : worn[i];
	}

	/** What is in the slots and worn, as a player who dies drops it. */
	public List<ItemStack> all() {
		List<ItemStack> all = new ArrayList<ItemStack>();
		for (ItemStack item : items) if (item != null) all.add(item);
		for (ItemStack item : armor) if (item.getTypeId() != 0) all.add(item);
		return all;
	}

	public String toString() {
		List<String> slots = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) if (items[i] != null) slots.add(i + ":" + items[i]);
		return "inventory " + slots + " armour " + Arrays.toString(armor);
	}
}
