// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.craftbukkit.v1_5_R2.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_5_R2.CraftServer;
import org.bukkit.entity.*;

public class CraftArrow extends CraftEntity implements Arrow {
	private final LivingEntity shooter;

	public CraftArrow(CraftServer server, Location location, LivingEntity shooter) {
		super(server, EntityType.ARROW, location);
		this.shooter = shooter;
	}

	public LivingEntity getShooter() { return shooter; }

	/**
	 * Names the shooter; CraftBukkit's returns just CraftArrow.
	 */
	public String toString() { return super.toString() + " shot by " + ((CraftEntity) shooter).label(); }
}
