// Stand-in for the Bukkit 1.5.2 server.
package net.minecraft.server.v1_5_R2;

public class PathPoint {
	final int x, y, z;

	public PathPoint(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
