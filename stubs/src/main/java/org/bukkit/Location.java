// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
	private final World world;
	/**
	 * No yaw or pitch, unlike Bukkit.
	 */
	private final double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }

	public double getX() { return x; }

	public double getY() { return y; }

	public double getZ() { return z; }

	public Block getBlock() { return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

	/**
	 * No world check; Bukkit throws when worlds differ.
	 */
	public double distance(Location o) { return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z)); }

	public boolean equals(Object o) {
		if (!(o instanceof Location)) return false;
		Location l = (Location) o;
		return world == l.world && x == l.x && y == l.y && z == l.z;
	}

	public int hashCode() { return Double.valueOf(x + 31 * y + 961 * z).hashCode(); }

	public String toString() { return (world == null ? "?" : world.getName()) + " " + x + "," + y + "," + z; }
}
