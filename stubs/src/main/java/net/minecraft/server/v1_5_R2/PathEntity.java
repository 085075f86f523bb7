// Stand-in for the Bukkit 1.5.2 server.
package net.minecraft.server.v1_5_R2;

public class PathEntity {
	private final PathPoint[] points;

	public PathEntity(PathPoint[] points) { this.points = points; }

	PathPoint end() { return points[points.length - 1]; }
}
