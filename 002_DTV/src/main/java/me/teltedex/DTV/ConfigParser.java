/*
 * Stores and reads Bukkit locations in the plugin config as four keys under one path: the world
 * name in ".w" and the coordinates in ".x", ".y" and ".z", so yaw and pitch are not kept.
 */
package me.teltedex.DTV;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class ConfigParser {
		
	DefendTheVillager dtv;
	
	public ConfigParser(DefendTheVillager dtv) {
		
		this.dtv = dtv;
		
	}
	
	public Location getLocation (String path) {
		
		// Only a missing world key counts as unset; if the named world is not loaded, getWorld
		// gives null and the returned Location carries a null world.
		if (dtv.getConfig().getString(path + ".w") == null) {
			
			return null;
			
		}
		
		//Grab the stored world and coordinates from the settings file
		 World world = Bukkit.getWorld(dtv.getConfig().getString(path + ".w"));
		 double x = dtv.getConfig().getDouble(path + ".x");
		 double y = dtv.getConfig().getDouble(path + ".y");
		 double z = dtv.getConfig().getDouble(path + ".z");
		 return new Location(world, x, y, z);
		
	}
	
	public void setLocation (Location l, String path) {
		
		dtv.getConfig().set(path + ".w", l.getWorld().getName());
		dtv.getConfig().set(path + ".x", l.getX());
		dtv.getConfig().set(path + ".y", l.getY());
		dtv.getConfig().set(path + ".z", l.getZ());
		
	}

}
