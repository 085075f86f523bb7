// Stand-in for the Bukkit 1.5.2 server.
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) { this.name = name; }

	public String getName() { return name; }
}
