/*
 * Runs a team minigame in which players join a timed lobby, are split into attackers and
 * defenders, and fight over a spawned villager until a round timer fires or the villager dies.
 * Game state lives in public static fields that Listeners also reads. Each player's original
 * location and inventory are kept in the config under "PlayerLoc." and "Inv." keys from join until
 * they leave or the game ends. Control runs from dtvjoin to startLobby, whose delayed task calls
 * startGame once at least two players have joined; startGame schedules endGame, and endGame opens
 * a fresh lobby. Admin commands store the four arena locations, and all four must exist before
 * enabled turns true.
 */
package me.teltedex.DTV;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class DefendTheVillager extends JavaPlugin implements Listener {

	//Booleans
	public static boolean gameInProgress = false;
	/**
	 * lobbyInProgress is true while a lobby countdown is pending, so a join during it adds to the
	 * existing lobby instead of scheduling another; enabled becomes true only once all four arena
	 * locations are stored.
	 */
	public static boolean lobbyInProgress = false;
	public static boolean enabled = false;
	
	//Total Lists
	public static ArrayList<String> lobbyPlayers = new ArrayList<String>();
	/**
	 * Players are tracked by name, so every lookup goes through Bukkit.getPlayer, which gives null
	 * for a player who is offline.
	 */
	public static ArrayList<String> attackPlayers = new ArrayList<String>();
	public static ArrayList<String> defendPlayers = new ArrayList<String>();
	/**
	 * The villager spawned by startGame; Listeners compare against it to tell the game villager
	 * apart from any other villager.
	 */
	public static Villager villager = null;
	/**
	 * Task id of the round timer set in startGame, or -1 before any game; endGame cancels it so
	 * that a villager death does not leave the timer to call endGame a second time.
	 */
	public static int scheduler = -1;
	
	//Parsers
	ConfigParser cp = new ConfigParser(this);
	InventoryStringDeSerializer isds = new InventoryStringDeSerializer(this);
	
	public void onEnable() 
	{
	
		// The default config is written only when no config.yml exists, so edits to an existing
		// file are kept.
		File f = new File(getDataFolder(), "config.yml");
		
		if (!f.exists()) {
					
					saveDefaultConfig(); 
			
				}
         
	// Whether the arena is enabled is not saved as a flag; it is rebuilt on each start from
	// whether all four locations are present in the config.
	if (cp.getLocation("Arena.Lobby") != null && cp.getLocation("Arena.DefenderSpawn") != null && cp.getLocation("Arena.VillagerSpawn") != null && cp.getLocation("Arena.AttackerSpawn") != null)
{
			enabled = true;
	
	}
		
		
		// Listeners gets this plugin so it can call endGame and read the same config.
		Bukkit.getPluginManager().registerEvents(new Listeners(this), this);
		Bukkit.getLogger().info("[DTV] Defend The Villager Has Been Enabled!");
		return;
	}

	public void onDisable() 
	{	
		Bukkit.getLogger().info("[DTV] Defend The Villager Has Been Disabled!");

		return;
	}

	/**
	 * Every path returns true, so Bukkit never prints the command's usage text; commands from
	 * non-player senders do nothing except reach the save at the end.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) 
	{
		
		if (sender instanceof Player) 
		{
					
		Player p = (Player)sender;
				
		if (cmd.getName().equalsIgnoreCase("dtvsetAttackerSpawn"))
		{
			
		if (p.hasPermission("DTV.admin"))
		{
			
		// The location is written only to the in-memory config here and reaches the file through
		// the saveConfig after the branches.
		cp.setLocation(p.getLocation(), "Arena.AttackerSpawn");
		p.sendMessage(ChatColor.DARK_GREEN + "Set the Attacker's Spawn to your current location!");
		p.sendMessage(ChatColor.DARK_GREEN + "This will take effect during the next game.");
		
		}else{
				
			p.sendMessage(ChatColor.DARK_RED + "You don't have permission to set this spawn!");
			
			}
		
		} else if (cmd.getName().equalsIgnoreCase("dtvsetDefenderSpawn")) {
				
		if (p.hasPermission("DTV.admin"))
		{
				
		cp.setLocation(p.getLocation(), "Arena.DefenderSpawn");
		p.sendMessage(ChatColor.DARK_GREEN + "Set the Defender's Spawn to your current location!");
		p.sendMessage(ChatColor.DARK_GREEN + "This will take effect during the next game.");
		
		}else{
				
			p.sendMessage(ChatColor.DARK_RED + "You don't have permission to set this spawn!");
			
			}
		
			} else if (cmd.getName().equalsIgnoreCase("dtvsetVillagerSpawn")) {
				
		if (p.hasPermission("DTV.admin"))
		{
				
		cp.setLocation(p.getLocation(), "Arena.VillagerSpawn");
		p.sendMessage(ChatColor.DARK_GREEN + "Set the Villager's Spawn to your current location!");
		p.sendMessage(ChatColor.DARK_GREEN + "This will take effect during the next game.");
		
		}else{
				
			p.sendMessage(ChatColor.DARK_RED + "You don't have permission to set this spawn!");
			
			}
		
			} else if (cmd.getName().equalsIgnoreCase("dtvsetLobbySpawn")) {
				
		if (p.hasPermission("DTV.admin"))
		{
				
		cp.setLocation(p.getLocation(), "Arena.Lobby");
		p.sendMessage(ChatColor.DARK_GREEN + "Set the Lobby's Spawn to your current location!");
		p.sendMessage(ChatColor.DARK_GREEN + "This will take effect during the next game.");
		
		}else{
				
			p.sendMessage(ChatColor.DARK_RED + "You don't have permission to set this spawn!");
			
			}
		
			} else if (cmd.getName().equalsIgnoreCase("dtvjoin")) {
				
		// !gameInProgress == true parses as (!gameInProgress) == true, so this only tests that no
		// game is running.
		if (!gameInProgress == true)

		{
			if(enabled){

			if(!lobbyInProgress == true)

			{
				// Only the first joiner starts a lobby; later joiners, while lobbyInProgress is
				// true, just add themselves.
				startLobby();
			
			}

			// The location and inventory are stored before the inventory is cleared, so dtvLeave
			// and endGame can give them back; a second join keeps what the first one stored.
			if(lobbyPlayers.contains(p.getName())) return true;
			lobbyPlayers.add(p.getName());
			cp.setLocation(p.getLocation(), "PlayerLoc." + p.getName());
			isds.saveInventory(p);
			p.getInventory().clear();
			p.teleport(cp.getLocation("Arena.Lobby"));

		}else{
		
				p.sendMessage(ChatColor.DARK_RED + "DefendTheVillager has not been enabled yet! Contact an administrator!");
			
		}
			}else{
		
			p.sendMessage(ChatColor.DARK_RED + "There is already a game in progress!");
			
			}

		} else if (cmd.getName().equalsIgnoreCase("dtvLeave")) {

		// Each branch teleports the player back to the join location, restores the saved inventory
		// and then deletes both config entries; a player in none of the lists gets only the error
		// message.
		if(defendPlayers.contains(p.getName()))

		{
				
		p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
		p.getInventory().setContents(isds.getInventory(p).getContents());
		defendPlayers.remove(p.getName());
		clearConfInv(p);
		clearConfLoc(p);
		p.sendMessage(ChatColor.DARK_GREEN + "You have left!");

		}else if(attackPlayers.contains(p.getName()))

		{
				
		p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
		p.getInventory().setContents(isds.getInventory(p).getContents());
		attackPlayers.remove(p.getName());
		clearConfInv(p);
		clearConfLoc(p);
		p.sendMessage(ChatColor.DARK_GREEN + "You have left!");

		}else if(lobbyPlayers.contains(p.getName()))

		{

		p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
		p.getInventory().setContents(isds.getInventory(p).getContents());
		lobbyPlayers.remove(p.getName());
		clearConfInv(p);
		clearConfLoc(p);
		p.sendMessage(ChatColor.DARK_GREEN + "You have left!");
		
	    }else{

		p.sendMessage(ChatColor.DARK_RED + "You are not in a game!");
		
		}
		
			} else if (cmd.getName().equalsIgnoreCase("dtvEnable")) {
				
				// The four locations are checked in the order Lobby, Defender, Villager, Attacker,
				// and only the first missing one is reported.
				if(p.hasPermission("DTV.admin"))
				{

				if (enabled == false) 
				{
					
			if (cp.getLocation("Arena.Lobby") != null) 
			{
						
			if (cp.getLocation("Arena.DefenderSpawn") != null) 
			{
							
			if (cp.getLocation("Arena.VillagerSpawn") != null) 
			{
						
			if (cp.getLocation("Arena.AttackerSpawn") != null) 
			{
			
			enabled = true;
		    p.sendMessage(ChatColor.DARK_GREEN + "Enabled!");

                }else{
										
		   p.sendMessage(ChatColor.DARK_RED + "Attacker Spawn not set!");
	
	          }
			
			   }else{
										
			p.sendMessage(ChatColor.DARK_RED + "Villager Spawn not set!");

					}
					
			    }else{
									
			p.sendMessage(ChatColor.DARK_RED + "Defender Spawn not set!");

				}
				
		    	}else{
								
		p.sendMessage(ChatColor.DARK_RED + "Lobby Spawn not set!");

			}
			
		} else {
			
		p.sendMessage(ChatColor.DARK_RED + "DTV is already enabled!");

		}

	} else {
				
		p.sendMessage(ChatColor.DARK_RED + "You don't have permission to start!");

		}

		}
			
		}
		
		// Runs after every command, writing in-memory changes such as new spawns and join data to
		// the file and then reading it back.
		saveConfig();
		reloadConfig();
		return true;
		
	}
	
	/**
	 * Teams are filled from lobbyPlayers; a player who has gone offline gives a null from
	 * getPlayer and is skipped.
	 */
	public void startGame(){
		
		// lobbyPlayers is cleared only after assignTeams has copied every name into a team.
		gameInProgress = true;
		lobbyInProgress = false;
		assignTeams();
		lobbyPlayers.clear();
		
        for(String s : attackPlayers){
    		
    		Player p = Bukkit.getPlayer(s);
    		if(p == null) continue;
    		p.teleport(cp.getLocation("Arena.AttackerSpawn"));
    		p.sendMessage(ChatColor.GOLD + "You are attacking!");
    	
    	}
        
        for(String s : defendPlayers){
    		
    		Player p = Bukkit.getPlayer(s);
    		if(p == null) continue;
    		p.teleport(cp.getLocation("Arena.DefenderSpawn"));
    		p.sendMessage(ChatColor.GOLD + "You are defending!");
    	
    	}
        
        villager = (Villager) cp.getLocation("Arena.VillagerSpawn").getWorld().spawnCreature(cp.getLocation("Arena.VillagerSpawn"), EntityType.VILLAGER);
        villager.setHealth(getConfig().getInt("VillagerHealth"));
        // Speed with amplifier 2 is level III, and 10000 ticks at 20 ticks per second lasts about
        // 8 minutes 20 seconds.
        villager.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 10000, 2));
        villager.setProfession(Villager.Profession.LIBRARIAN);
        // The tag puts the current health before the word Villager; Listeners rewrites it when the
        // villager is damaged later.
        villager.setCustomName(ChatColor.RED + "" + villager.getHealth() + ChatColor.GOLD + "  Villager");
        villager.setCustomNameVisible(true);
        
        // A one-off refresh 40 ticks (2 seconds) after the spawn rewrites the tag and turns its
        // visibility on again.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

			public void run() {
				
				villager.setCustomNameVisible(true);
				villager.setCustomName(ChatColor.RED + "" + villager.getHealth() + ChatColor.GOLD + "  Villager");
				villager.setCustomNameVisible(true);
				
			}
        
        }, 40);
        
        // RoundTime is in seconds and multiplied by 20 to get ticks, so a RoundTime of 300 ends
        // the round 6000 ticks later; the id is kept so endGame can cancel this task.
        scheduler = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
        	
            public void run() {
            	
            	endGame();
            	
            }

        }, getConfig().getInt("RoundTime") * 20);
	
		
	}
	
	public void equipPlayer(Player p){
		
		
		
	}
	
	public void endGame(){
		
		// -1 means no round timer has been scheduled yet.
		if(scheduler != -1){
			
			Bukkit.getScheduler().cancelTask(scheduler);
			
		}
		
		gameInProgress = false;
		
		// Offline players are skipped, so their PlayerLoc and Inv entries stay in the config.
		for(String s : attackPlayers){
    		
    		Player p = Bukkit.getPlayer(s);
    		if(p == null) continue;
    		p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
    		p.getInventory().setContents(isds.getInventory(p).getContents());
    		clearConfInv(p);
    		clearConfLoc(p);
    	
    	}
        
        for(String s : defendPlayers){
    		
    		Player p = Bukkit.getPlayer(s);
    		if(p == null) continue;
    		p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
    		p.getInventory().setContents(isds.getInventory(p).getContents());
    		clearConfInv(p);
    		clearConfLoc(p);
    	
    	}
        
        villager.remove();
        
        attackPlayers.clear();
        defendPlayers.clear();
        lobbyPlayers.clear();
        
        // Ending a game opens a new lobby at once, so rounds keep repeating for as long as at
        // least two players join each lobby.
        startLobby();
   	
	}
	
	/**
	 * Names are dealt alternately, starting with attackers: five lobby players and empty teams
	 * give attack, defend, attack, defend, attack, which makes three attackers and two defenders.
	 */
	public void assignTeams(){
		
		for(String s : lobbyPlayers){
			
			if(attackPlayers.size() == defendPlayers.size()){
				
				attackPlayers.add(s);
				
			}else if(attackPlayers.size() > defendPlayers.size()){
				
				defendPlayers.add(s);
				
			}else if(defendPlayers.size() > attackPlayers.size()){
				
				attackPlayers.add(s);
				
			}
			
		}
		
	}
	
	public void clearConfInv(Player p)
	{
		// Setting the path to null removes that key from the in-memory config; it is written out
		// at the next saveConfig.
		getConfig().set("Inv." + p.getName(), null);
		
	}
	
	public void clearConfLoc(Player p)
	{
		
		getConfig().set("PlayerLoc." + p.getName(), null);
		
	}
	
	public void updatePlayerTag(Player p){
		
		
		
		
	}
	
	/**
	 * The countdown is LobbyTime seconds times 20 ticks; when it fires, two or more joined players
	 * start a game, and otherwise the lobby just closes, leaving joined players in lobbyPlayers
	 * along with their saved data.
	 */
	public void startLobby()
	{
		
		lobbyInProgress = true;
		Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "[DTV] " + ChatColor.GOLD + "Defend The Villager Lobby has stared! Type /dtvJoin!");
		
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			
			public void run() {
				
				// size() > 1 means at least two players.
				if(lobbyPlayers.size() > 1)
				{
					startGame();
					lobbyInProgress = false;
					Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "[DTV] " + ChatColor.GOLD + "Defend The Villager Lobby has ended! Game is now starting!");
				
				}else{
					
					lobbyInProgress = false;
					Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "[DTV] " + ChatColor.GOLD + "Not Enough Players! Stopping the Lobby!");
					
				}
				
			}
			
		}, getConfig().getInt("LobbyTime") * 20);

	}

}
