// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent {
	private final List<ItemStack> drops;

	public EntityDeathEvent(LivingEntity what, List<ItemStack> drops) {
		super(what);
		this.drops = drops;
	}

	public LivingEntity getEntity() { return (LivingEntity) entity; }

	public List<ItemStack> getDrops() { return drops; }
}
