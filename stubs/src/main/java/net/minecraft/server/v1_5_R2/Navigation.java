// Stand-in for the Bukkit 1.5.2 server: moves a creature along a path, straight to its end.
package net.minecraft.server.v1_5_R2;

import org.bukkit.Location;

public class Navigation {
	private final EntityCreature creature;

	Navigation(EntityCreature creature) { this.creature = creature; }

	/** Moves the creature to the path's end; false when there is no path. */
	public boolean a(PathEntity path, float speed) {
		if (path == null) return false;
		PathPoint end = path.end();
		// Speed is ignored and the creature teleports at once.
		creature.getBukkitEntity().teleport(new Location(creature.getBukkitEntity().getWorld(), end.x, end.y, end.z));
		return true;
	}

	/** A path to that point. */
	public PathEntity a(double x, double y, double z) {
		return new PathEntity(new PathPoint[] {new PathPoint((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z))});
	}
}
