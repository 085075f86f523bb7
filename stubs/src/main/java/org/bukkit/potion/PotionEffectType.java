// Stand-in for the Bukkit 1.5.2 server: the kinds of potion effect (kept on the entity, with no effect).
package org.bukkit.potion;

public enum PotionEffectType {
	DAMAGE_RESISTANCE, SLOW, SPEED
}
