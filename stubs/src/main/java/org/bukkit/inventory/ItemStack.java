// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Fields are final, so a stack never changes once made, unlike Bukkit's, which has setters such as
 * setAmount.
 */
public class ItemStack {
	private final int type;
	private final int amount;
	private final short durability;

	public ItemStack(int type) { this(type, 1); }

	public ItemStack(int type, int amount) { this(type, amount, (short) 0); }

	public ItemStack(Material type, int amount) { this(type.getId(), amount); }

	public ItemStack(int type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	public int getTypeId() { return type; }

	public int getAmount() { return amount; }

	public short getDurability() { return durability; }

	public boolean equals(Object o) {
		if (!(o instanceof ItemStack)) return false;
		ItemStack stack = (ItemStack) o;
		return type == stack.type && amount == stack.amount && durability == stack.durability;
	}

	public int hashCode() { return type + 31 * amount + 961 * durability; }

	public String toString() { return type + "x" + amount + (durability == 0 ? "" : ":" + durability); }
}
