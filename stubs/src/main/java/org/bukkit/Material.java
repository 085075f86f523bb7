// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit;

public enum Material {
	/**
	 * Only five Bukkit materials.
	 */
	PUMPKIN(86), WOOD_SWORD(268), LEATHER_CHESTPLATE(299), LEATHER_LEGGINGS(300), LEATHER_BOOTS(301);

	private final int id;

	Material(int id) { this.id = id; }

	public int getId() { return id; }
}
