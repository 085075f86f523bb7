// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only five of Bukkit's colours.
	 */
	DARK_GREEN('2'), DARK_RED('4'), GOLD('6'), AQUA('b'), RED('c');

	private final char code;

	ChatColor(char code) { this.code = code; }

	public String toString() { return "\u00A7" + code; }

	public static String stripColor(String text) { return text == null ? null : text.replaceAll("(?i)\u00A7[0-9a-fk-or]", ""); }
}
