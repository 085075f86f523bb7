// Stand-in for the Bukkit 1.5.2 server: the server-side handle of a world, which finds paths.
package net.minecraft.server.v1_5_R2;

import org.bukkit.Location;

public class World {
	/** A one-point path to that block when it is within range of the entity, else null. */
	public PathEntity a(Entity entity, int x, int y, int z, float range, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
		Location from = entity.getBukkitEntity().getLocation();
		// Only the distance is checked; the four flags are ignored.
		if (from.distance(new Location(from.getWorld(), x, y, z)) > range) return null;
		return new PathEntity(new PathPoint[] {new PathPoint(x, y, z)});
	}
}
