// Stand-in for the Bukkit 1.5.2 server: a connected player; what it is sent is printed.
package org.bukkit.craftbukkit.v1_5_R2.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_5_R2.*;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class CraftPlayer extends CraftLivingEntity implements Player {
	private final String name;
	private final CraftInventory inventory = new CraftInventory(36);

	public CraftPlayer(CraftServer server, String name, Location spawn) {
		super(server, EntityType.PLAYER, spawn);
		this.name = name;
	}

	public String getName() { return name; }

	public String label() { return name; }

	public void sendMessage(String message) { server.print(name + " <- " + message); }

	public boolean isOp() { return server.ops.contains(name); }

	public boolean hasPermission(String permission) { return isOp(); }

	public CraftInventory getInventory() { return inventory; }

	public void updateInventory() {}

	/** A player drops all it carries and wears. */
	protected List<ItemStack> drops() {
		List<ItemStack> all = inventory.all();
		inventory.clear();
		inventory.setArmorContents(new ItemStack[4]);
		return all;
	}

	/** A dead player respawns at once at the world's spawn. */
	protected void afterDeath() {
		// Bukkit keeps the player dead until its client asks to respawn.
		dead = false;
		setHealth(20);
		teleport(((CraftWorld) getWorld()).getSpawnLocation());
		server.callEvent(new PlayerRespawnEvent(this));
	}
}
