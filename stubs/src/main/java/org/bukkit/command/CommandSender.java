// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean isOp();

	/** An op has every permission, other players none. */
	boolean hasPermission(String permission);
}
