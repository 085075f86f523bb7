package me.teltedex.DTV;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Reads and writes locations, item lists and saved armor in the plugin's config, always through
 * the same DefendTheVillager instance.
 */
public class ConfigParser 
{

	DefendTheVillager dtv;
		
	public ConfigParser(DefendTheVillager dtv)
	{
		this.dtv = dtv;
	}
	
	// Retrieves the coordinates and the world location given a string defined in the config
	public Location getLocation(String path)
	{
		// A location counts as present only when its world name is set. Without this check a
		// missing entry would still come back as a Location at 0,0,0.
		if(dtv.getConfig().getString(path + ".w") == null)
			return null;
		
		// Bukkit.getWorld returns null when no loaded world has this name, so the returned
		// Location can hold a null world.
		World world = Bukkit.getWorld(dtv.getConfig().getString(path + ".w"));
		double x = dtv.getConfig().getDouble(path + ".x");
		double y = dtv.getConfig().getDouble(path + ".y");
		double z = dtv.getConfig().getDouble(path + ".z");
		return new Location(world, x, y, z);
	}
	
	// Saves a location using a string defined in the config
	public void setLocation(Location l, String path)
	{
		// This only changes the in-memory config, so the caller must save it for the change to
		// persist.
		dtv.getConfig().set(path + ".w", l.getWorld().getName());
		dtv.getConfig().set(path + ".x", l.getX());
		dtv.getConfig().set(path + ".y", l.getY());
		dtv.getConfig().set(path + ".z", l.getZ());
	}
	
	// Reads item slots 1 to 9 (itemID and quantity) under the given path; entries that can't be read are skipped.
	public ArrayList<ItemStack> getItems(String path)
	{
		ArrayList<ItemStack> list = new ArrayList<ItemStack>();
				
		// Slots are numbered 1 to 9, so keys run from itemSlot1 to itemSlot9.
		for(int i = 1; i < 10; ++i)
		{

			if(dtv.getConfig().get(path + ".itemSlot" + i + ".itemID") != null)
			{
					
				try 
				{
					// A missing quantity reads as 0 through getInt.
					list.add(new ItemStack((int)dtv.getConfig().get(path + ".itemSlot" + i + ".itemID"),
											dtv.getConfig().getInt(path + ".itemSlot" + i + ".quantity")));
				} 
				catch (Exception e){}
			}
			
		}
			
		return list;
	}

	// Saves a player's armor into the config file.
	public void saveArmor(Player p)
	{
		
		ItemStack[] armor = p.getInventory().getArmorContents();
		
		// Entries are keyed by player name, so a renamed player will not find armor saved under
		// the old name.
		dtv.getConfig().set("PlayerArmor." + p.getName() + ".HelmetID", armor[0].getTypeId());
		dtv.getConfig().set("PlayerArmor." + p.getName() + ".ChestPlateID", armor[1].getTypeId());
		dtv.getConfig().set("PlayerArmor." + p.getName() + ".LeggingsID", armor[2].getTypeId());
		dtv.getConfig().set("PlayerArmor." + p.getName() + ".BootsID", armor[3].getTypeId());
		
		// This writes to disk right away, unlike setLocation.
		dtv.saveConfig();
		
	}
	
	// Clears out all of the player's armor from the config file and replaces it with air blocks.
	public void clearArmor(Player p)
	{
				
		// The ID 0 marks an empty armor slot.
		dtv.getConfig().set("PlayerArmor." + p.getName() + ".HelmetID", 0);
		dtv.getConfig().set("PlayerArmor." + p.getName() + ".ChestPlateID", 0);
		dtv.getConfig().set("PlayerArmor." + p.getName() + ".LeggingsID", 0);
		dtv.getConfig().set("PlayerArmor." + p.getName() + ".BootsID", 0);
		
		dtv.saveConfig();
		
	}
	
	// Checks to see if the player's saved armor is empty.
	public boolean armorEmtpy(Player p)
	{
		
		ItemStack[] playerArmor = {new ItemStack(0, 0), new ItemStack(0, 0), new ItemStack(0, 0), new ItemStack(0, 0)};
		ItemStack[] emptyArmor = {new ItemStack(0), new ItemStack(0), new ItemStack(0), new ItemStack(0)};
		
		playerArmor[0] = new ItemStack(dtv.getConfig().getInt("PlayerArmor." + p.getName() + ".HelmetID"));
		playerArmor[1] = new ItemStack(dtv.getConfig().getInt("PlayerArmor." + p.getName() + ".ChestPlateID"));
		playerArmor[2] = new ItemStack(dtv.getConfig().getInt("PlayerArmor." + p.getName() + ".LeggingsID"));
		playerArmor[3] = new ItemStack(dtv.getConfig().getInt("PlayerArmor." + p.getName() + ".BootsID"));
		
		if(Arrays.equals(playerArmor, emptyArmor))
			return true;
		else
			return false;
		
	}
	
	// Retrieves an array of Player's saved armor.
	public ItemStack[] getArmor(String path)
	{
		
		ItemStack[] playerArmor = {new ItemStack(0, 0), new ItemStack(0, 0), new ItemStack(0, 0), new ItemStack(0, 0)};
		
		// A missing key reads as 0, so a path that is not set gives four empty slots.
		playerArmor[0] = new ItemStack(dtv.getConfig().getInt(path + ".HelmetID"));
		playerArmor[1] = new ItemStack(dtv.getConfig().getInt(path + ".ChestPlateID"));
		playerArmor[2] = new ItemStack(dtv.getConfig().getInt(path + ".LeggingsID"));
		playerArmor[3] = new ItemStack(dtv.getConfig().getInt(path + ".BootsID"));
		
		return playerArmor;
		
	}
	
}
