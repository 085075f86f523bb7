// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.entity;

public interface Zombie extends LivingEntity {
	void setTarget(LivingEntity target);
}
