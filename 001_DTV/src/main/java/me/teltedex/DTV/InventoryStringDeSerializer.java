package me.teltedex.DTV;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Saves a player's 36 inventory slots as one string under "Inv.<player name>" in the config, each
 * slot as "id:amount:durability" and an empty slot as nothing, the slots ending in ';'.
 */
public class InventoryStringDeSerializer
{

	DefendTheVillager dtv;

	// Only keeps the reference: DefendTheVillager builds one from its static dtv before that is set.
	public InventoryStringDeSerializer(DefendTheVillager dtv)
	{
		this.dtv = dtv;
	}

	// Writes the player's slots to the config and saves it, as ConfigParser.saveArmor does.
	public void saveInventory(Player p)
	{
		StringBuilder slots = new StringBuilder();
		for(ItemStack is : p.getInventory().getContents())
		{
			// A null slot adds only its ';', so slot positions stay aligned: an empty first slot
			// followed by item 276 gives ";276:1:0;".
			if(is != null)
				slots.append(is.getTypeId()).append(':').append(is.getAmount()).append(':').append(is.getDurability());
			slots.append(';');
		}
		dtv.getConfig().set("Inv." + p.getName(), slots.toString());
		dtv.saveConfig();
	}

	// Reads the saved slots back into an inventory; it is empty when nothing is saved.
	public Inventory getInventory(Player p)
	{
		Inventory inv = Bukkit.createInventory(p, 36);
		String saved = dtv.getConfig().getString("Inv." + p.getName());
		if(saved == null)
			return inv;
		// split drops trailing empty strings, so "276:1:0;;;" yields one entry and the later slots
		// stay null; the bound of 36 ignores extra entries.
		String[] slots = saved.split(";");
		ItemStack[] items = new ItemStack[36];
		for(int i = 0; i < slots.length && i < items.length; ++i)
		{
			if(slots[i].isEmpty())
				continue;
			String[] is = slots[i].split(":");
			// A slot not shaped id:amount:durability throws here.
			items[i] = new ItemStack(Integer.parseInt(is[0]), Integer.parseInt(is[1]), Short.parseShort(is[2]));
		}
		inv.setContents(items);
		return inv;
	}

}
