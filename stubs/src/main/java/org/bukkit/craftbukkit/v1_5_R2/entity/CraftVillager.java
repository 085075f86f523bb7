// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.craftbukkit.v1_5_R2.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_5_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;

public class CraftVillager extends CraftCreature implements Villager {
	private Profession profession;

	public CraftVillager(CraftServer server, Location location) { super(server, EntityType.VILLAGER, location); }

	public void setProfession(Profession profession) { this.profession = profession; }

	public String toString() { return super.toString() + (profession == null ? "" : " " + profession); }
}
