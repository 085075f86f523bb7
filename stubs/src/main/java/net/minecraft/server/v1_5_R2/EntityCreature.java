// Stand-in for the Bukkit 1.5.2 server: the server-side handle of a creature, which moves along paths.
package net.minecraft.server.v1_5_R2;

import org.bukkit.craftbukkit.v1_5_R2.entity.CraftCreature;

public class EntityCreature extends Entity {
	private final Navigation navigation = new Navigation(this);

	public EntityCreature(CraftCreature bukkitEntity) { super(bukkitEntity); }

	public Navigation getNavigation() { return navigation; }

	public void setPathEntity(PathEntity path) { navigation.a(path, 0F); }
}
