// Stand-in for the Bukkit 1.5.2 server: one block of a world; every block is empty but signs.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_5_R2.CraftWorld;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }

	public int getX() { return x; }

	public int getY() { return y; }

	public int getZ() { return z; }

	public Location getLocation() { return new Location(world, x, y, z); }

	public BlockState getState() { return ((CraftWorld) world).stateAt(x, y, z); }

	public boolean isEmpty() { return !(getState() instanceof Sign); }
}
