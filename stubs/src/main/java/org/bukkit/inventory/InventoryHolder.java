// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.inventory;

public interface InventoryHolder {
}
