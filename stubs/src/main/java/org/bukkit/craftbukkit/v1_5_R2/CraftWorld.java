// Stand-in for the Bukkit 1.5.2 server: a world: its entities and its signs; every other block is empty.
package org.bukkit.craftbukkit.v1_5_R2;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.*;
import org.bukkit.craftbukkit.v1_5_R2.entity.*;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class CraftWorld implements World {
	public final List<CraftEntity> entities = new ArrayList<CraftEntity>();
	final Map<String, String[]> signs = new HashMap<String, String[]>();
	private final CraftServer server;
	private final String name;
	private final net.minecraft.server.v1_5_R2.World handle = new net.minecraft.server.v1_5_R2.World();

	CraftWorld(CraftServer server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() { return name; }

	public net.minecraft.server.v1_5_R2.World getHandle() { return handle; }

	/**
	 * A fixed point; Bukkit gives the world's set spawn.
	 */
	public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }

	/**
	 * Only villagers and zombies; Bukkit spawns any living type.
	 */
	public LivingEntity spawnCreature(Location location, EntityType type) {
		if (type == EntityType.VILLAGER) return new CraftVillager(server, location);
		if (type == EntityType.ZOMBIE) return new CraftZombie(server, location);
		throw new IllegalArgumentException("Cannot spawn " + type);
	}

	public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

	/** Where a sign stands, as the key of signs. */
	static String key(int x, int y, int z) { return x + "," + y + "," + z; }

	public BlockState stateAt(int x, int y, int z) {
		final String[] lines = signs.get(key(x, y, z));
		if (lines == null) return new BlockState() {};
		return new Sign() {
			public String getLine(int index) { return lines[index]; }
		};
	}
}
