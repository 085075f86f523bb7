// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.craftbukkit.v1_5_R2.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
	private static CraftServer server;

	private Bukkit() {}

	public static void setServer(CraftServer running) { server = running; }

	public static CraftServer getServer() { return server; }

	public static Logger getLogger() { return server.getLogger(); }

	/**
	 * The server itself here, not a PluginManager.
	 */
	public static CraftServer getPluginManager() { return server; }

	public static CraftScheduler getScheduler() { return server.getScheduler(); }

	public static Player getPlayer(String name) { return server.getPlayer(name); }

	public static World getWorld(String name) { return server.getWorld(name); }

	/**
	 * Owner ignored; Bukkit keeps it as holder.
	 */
	public static Inventory createInventory(InventoryHolder owner, int size) { return new CraftInventory(size); }
}
