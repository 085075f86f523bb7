// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.potion;

/**
 * Offers no getters, unlike Bukkit's PotionEffect.
 */
public class PotionEffect {
	private final PotionEffectType type;
	private final int duration;
	private final int amplifier;

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public String toString() { return type + " " + duration + " " + amplifier; }
}
