// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.craftbukkit.v1_5_R2.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_5_R2.CraftServer;
import org.bukkit.entity.*;

public class CraftZombie extends CraftCreature implements Zombie {
	private LivingEntity target;

	public CraftZombie(CraftServer server, Location location) { super(server, EntityType.ZOMBIE, location); }

	public void setTarget(LivingEntity target) { this.target = target; }

	public String toString() { return super.toString() + (target == null ? "" : " targets " + ((CraftEntity) target).label()); }
}
