/*
 * Runs a team minigame on a Bukkit server: players join a timed lobby, are split into attackers
 * and defenders, and fight around a spawned villager alongside spawned villager and zombie
 * helpers. Game state lives in static fields shared with the listener and NPC handlers: name lists
 * for lobby, attackers and defenders, the two NPC handler lists and the central villager. A join
 * command opens startLobby, whose delayed task calls startGame when more than one player waited.
 * startGame schedules endGame after the round time, and endGame puts players back and opens a new
 * lobby. ConfigParser and InventoryStringDeSerializer keep each joiner's location, armour and
 * inventory in the config so they can be restored on leave or game end.
 */
package me.teltedex.DTV;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class DefendTheVillager extends JavaPlugin implements Listener {

	/**
	 * enabled becomes true only once all six arena locations are set, either at startup or through
	 * dtvEnable; dtvjoin refuses players while it is false.
	 */
	public static boolean gameInProgress = false, lobbyInProgress = false, enabled = false;
	/**
	 * Lists hold player names rather than Player objects, so each use looks the player up again
	 * with Bukkit.getPlayer; the order of names in lobbyPlayers decides the team split.
	 */
	public static ArrayList<String> lobbyPlayers = new ArrayList<String>();
	public static ArrayList<String> attackPlayers = new ArrayList<String>();
	public static ArrayList<String> defendPlayers = new ArrayList<String>();
	/**
	 * Handlers for spawned helper mobs; endGame kills and removes each entity and then empties
	 * both lists.
	 */
	public static ArrayList<NPCHandler> npcZombies = new ArrayList<NPCHandler>();
	public static ArrayList<NPCHandler> npcVillagers = new ArrayList<NPCHandler>();
	/**
	 * Set by the startup check when the first line read from the remote text differs from version,
	 * ignoring case.
	 */
	public static boolean newVersionAvail = false;

	public static String version = "1.5.1_B4";

	/**
	 * Task id of the repeating NPC task started by checkArrows; -1 means none has been scheduled
	 * yet, and endGame cancels it when set.
	 */
	public int arrowid = -1;
	Random rand = new Random();

	/**
	 * Assigned first thing in onEnable; the static spawn helpers pass it to NPCHandler, so they
	 * rely on the plugin having been enabled.
	 */
	public static DefendTheVillager dtv;
	public static Villager villager;

	/**
	 * Id of the delayed round-end task, used by endGame to cancel it when a game ends early or the
	 * plugin stops.
	 */
	public static int scheduler = -1;

	ConfigParser cp;
	/**
	 * Replaced in onEnable by an instance built with this plugin object.
	 */
	public InventoryStringDeSerializer isds = new InventoryStringDeSerializer(DefendTheVillager.dtv);

	public static Location sign;

	public void onEnable(){
		// Set before anything else so static code such as spawnVillagerNPC can reach the running
		// plugin.
		dtv = this;
		File f = new File(this.getDataFolder(), "config.yml");
		if (!f.exists()){
			this.saveDefaultConfig();
		}
		// getInt yields 0 both when the key is absent and when it is set to 0, so either case
		// stores the default of 5 and writes it to disk.
		if(this.getConfig().getInt("NumberOfNPCsToSpawn") == 0){
			this.getConfig().set("NumberOfNPCsToSpawn", 5);
			this.saveConfig();
		}

		// The parser must exist before the arena checks below read locations through it.
		cp = new ConfigParser(this);
		isds = new InventoryStringDeSerializer(this);
		//Check if plugin is enabled or disabled
		if(cp.getLocation("Arena.Lobby") != null){
			if(cp.getLocation("Arena.DefenderSpawn") != null){
				if(cp.getLocation("Arena.VillagerSpawn") != null){
					if(cp.getLocation("Arena.AttackerSpawn") != null){
						if(cp.getLocation("Arena.DefenderNPCSpawn") != null){
							if(cp.getLocation("Arena.AttackerNPCSpawn") != null){
								// Only reached when all six locations are non-null; if any is
								// missing the game stays off until an admin runs dtvEnable.
								enabled = true;
							}
						}
					}
				}
			}
		}
		Bukkit.getPluginManager().registerEvents(new Listeners(this), this);

		// Any value other than 1, including a missing key that reads as 0, runs the remote version
		// check.
		if(this.getConfig().getInt("DisableUpdate") != 1){
			// Read txt from the web for a possible update!
			try {
				String urlStr = "http://www.update-host.example/DTV.txt";
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				InputStreamReader inStream = new InputStreamReader(conn.getInputStream());
				BufferedReader rd = new BufferedReader(inStream);
				// Only the first line is compared; a null line from an empty response leaves
				// newVersionAvail false, and "1.5.1_b4" would count as matching because case is
				// ignored.
				String str = rd.readLine();
				rd.close();
				if(str != null && !str.equalsIgnoreCase(version)){
					newVersionAvail = true;
				}
				Bukkit.getLogger().info(newVersionAvail + "");
			} catch (IOException e) {
				// Network failures are only printed, so startup continues and the plugin still
				// enables.
				e.printStackTrace();
			}
		}
		Bukkit.getLogger().info("[DTV] Defend The Villager Has Been Enabled!");
	}
	public void onDisable(){
		try{
			// Any exception from restoring players is swallowed so task cancellation and the
			// shutdown log still run.
			endGame();
		}catch (Exception e){

		}
		// Also stops the lobby timer, whose task id is never stored anywhere.
		Bukkit.getScheduler().cancelAllTasks();
		Bukkit.getLogger().info("[DTV] Defend The Villager Has Been Disabled!");
	}

	public void loadSigns(){

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel,
			String[] args) {
		// Console senders skip every branch, but the config is still saved and reloaded below.
		if(sender instanceof Player){
			Player p = (Player) sender;
			// Each spawn-setting command stores the sender's current location under its Arena key;
			// startGame reads these keys fresh, so changes apply from the next game. Setting them
			// does not switch enabled on.
			if(cmd.getName().equalsIgnoreCase("dtvsetAttackerSpawn")){
				if(p.hasPermission("DTV.admin")){
					cp.setLocation(p.getLocation(), "Arena.AttackerSpawn");
					p.sendMessage(ChatColor.DARK_GREEN + "Set the Attacker's Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN + "This will take effect during the next game.");
				}else{
					p.sendMessage(ChatColor.DARK_RED + "You don't have permission to set this spawn!");
				}
			}else if(cmd.getName().equalsIgnoreCase("dtvsetDefenderSpawn")){
				if(p.hasPermission("DTV.admin")){
					cp.setLocation(p.getLocation(), "Arena.DefenderSpawn");
					p.sendMessage(ChatColor.DARK_GREEN + "Set the Defender's Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN + "This will take effect during the next game.");
				}else{
					p.sendMessage(ChatColor.DARK_RED + "You don't have permission to set this spawn!");
				}
			}else if(cmd.getName().equalsIgnoreCase("dtvsetVillagerSpawn")){
				if(p.hasPermission("DTV.admin")){
					cp.setLocation(p.getLocation(), "Arena.VillagerSpawn");
					p.sendMessage(ChatColor.DARK_GREEN + "Set the Villager's Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN + "This will take effect during the next game.");
				}else{
					p.sendMessage(ChatColor.DARK_RED + "You don't have permission to set this spawn!");
				}
			}else if(cmd.getName().equalsIgnoreCase("dtvsetLobbySpawn")){
				if(p.hasPermission("DTV.admin")){
					cp.setLocation(p.getLocation(), "Arena.Lobby");
					p.sendMessage(ChatColor.DARK_GREEN + "Set the Lobby's Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN + "This will take effect during the next game.");
				}else{
					p.sendMessage(ChatColor.DARK_RED + "You don't have permission to set this spawn!");
				}
			}else if(cmd.getName().equalsIgnoreCase("dtvSetAttackerNPCSpawn")){
				if(p.hasPermission("DTV.admin")){
					cp.setLocation(p.getLocation(), "Arena.AttackerNPCSpawn");
					p.sendMessage(ChatColor.DARK_GREEN + "Set the Attacker's NPC Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN + "This will take effect during the next game.");
				}else{
					p.sendMessage(ChatColor.DARK_RED + "You don't have permission to set this spawn!");
				}
			}else if(cmd.getName().equalsIgnoreCase("dtvSetDefenderNPCSpawn")){
				if(p.hasPermission("DTV.admin")){
					cp.setLocation(p.getLocation(), "Arena.DefenderNPCSpawn");
					p.sendMessage(ChatColor.DARK_GREEN + "Set the Defender's NPC Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN + "This will take effect during the next game.");
				}else{
					p.sendMessage(ChatColor.DARK_RED + "You don't have permission to set this spawn!");
				}
			}else if(cmd.getName().equalsIgnoreCase("dtvjoin")){
				if(!gameInProgress){
					if(enabled){
						// The first joiner opens the lobby; later joiners enter the one already
						// running.
						if(!lobbyInProgress){
							startLobby();
						}
						// A repeat join returns before saving, so the location, armour and
						// inventory stored at the first join are not overwritten with lobby state.
						if(lobbyPlayers.contains(p.getName())){
							return true;
						}
						lobbyPlayers.add(p.getName());

						// Location, armour and inventory are saved before the inventory is cleared
						// and the player teleported; leave and endGame restore from these entries.
						cp.setLocation(p.getLocation(), "PlayerLoc." + p.getName());
						cp.saveArmor(p);
						isds.saveInventory(p);
						p.getInventory().clear();
						p.teleport(cp.getLocation("Arena.Lobby"));
					}else{
						p.sendMessage(ChatColor.DARK_RED + "DefendTheVillager has not been enabled yet! Contact an administrator!");
					}
				}else{
					p.sendMessage(ChatColor.DARK_RED + "There is already a game in progress!");
				}
			}else if(cmd.getName().equalsIgnoreCase("dtvLeave")){
				// Defenders, attackers and lobby players are checked in turn; each is sent back to
				// the saved location with saved inventory and armour, removed from its list, and
				// then the stored entries are deleted.
				if(defendPlayers.contains(p.getName())){
					p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
					p.getInventory().setContents(isds.getInventory(p).getContents());
					p.getInventory().setArmorContents(cp.getArmor("PlayerArmor." + p.getName()));
					defendPlayers.remove(p.getName());
					clearConfInv(p);
					clearConfLoc(p);
					cp.clearArmor(p);
					p.sendMessage(ChatColor.DARK_GREEN + "You have left!");
				}else if(attackPlayers.contains(p.getName())){
					p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
					p.getInventory().setContents(isds.getInventory(p).getContents());
					p.getInventory().setArmorContents(cp.getArmor("PlayerArmor." + p.getName()));
					attackPlayers.remove(p.getName());
					clearConfInv(p);
					clearConfLoc(p);
					cp.clearArmor(p);
					p.sendMessage(ChatColor.DARK_GREEN + "You have left!");
				}else if(lobbyPlayers.contains(p.getName())){
					p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
					p.getInventory().setContents(isds.getInventory(p).getContents());
					p.getInventory().setArmorContents(cp.getArmor("PlayerArmor." + p.getName()));
					lobbyPlayers.remove(p.getName());
					clearConfInv(p);
					clearConfLoc(p);
					cp.clearArmor(p);
					p.sendMessage(ChatColor.DARK_GREEN + "You have left!");
				}else{
					p.sendMessage(ChatColor.DARK_RED + "You are not in a game!");
				}
			}else if(cmd.getName().equalsIgnoreCase("test") && p.hasPermission("DTV.admin")){
				spawnZombieNPC(p.getLocation());
			}else if(cmd.getName().equalsIgnoreCase("dtvEnable")){
				if(p.hasPermission("DTV.admin")){
					// Reports only the first missing location, checked in the order lobby,
					// defender, villager, attacker, defender NPC, attacker NPC.
					if(!enabled){
						if(cp.getLocation("Arena.Lobby") != null){
							if(cp.getLocation("Arena.DefenderSpawn") != null){
								if(cp.getLocation("Arena.VillagerSpawn") != null){
									if(cp.getLocation("Arena.AttackerSpawn") != null){
										if(cp.getLocation("Arena.DefenderNPCSpawn") != null){
											if(cp.getLocation("Arena.AttackerNPCSpawn") != null){
												enabled = true;
												p.sendMessage(ChatColor.DARK_GREEN + "DTV has been enabled!");
											}else{
												p.sendMessage(ChatColor.DARK_RED + "AttackerNPC Spawn not set!");
											}
										}else{
											p.sendMessage(ChatColor.DARK_RED + "DefenderNPC Spawn not set!");
										}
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
					}else{
						p.sendMessage(ChatColor.DARK_RED + "DTV is already enabled!");
					}
				}else{
					p.sendMessage(ChatColor.DARK_RED + "You don't have permission to start!");
				}
			}else if(cmd.getName().equalsIgnoreCase("villager") && p.hasPermission("DTV.admin")){
				spawnVillagerNPC(p.getLocation());
			}else if(cmd.getName().equalsIgnoreCase("zombie") && p.hasPermission("DTV.admin")){
				spawnZombieNPC(p.getLocation());
			}
		}
		// Runs after every command, so locations written through cp are saved, then reloaded from
		// disk.
		this.saveConfig();
		this.reloadConfig();
		return true;
	}

	/**
	 * Order matters: armour is saved for lobby players, the NPC task is started, flags flip, and
	 * teams are formed from lobbyPlayers before that list is cleared.
	 */
	public void startGame(){
		for(String s : lobbyPlayers){
			cp.saveArmor(Bukkit.getPlayer(s));
		}
		checkArrows();
		gameInProgress = true;
		lobbyInProgress = false;
		// assignTeams reads lobbyPlayers, so it has to run before the clear on the next line.
		assignTeams();
		lobbyPlayers.clear();
		for(String s : attackPlayers){
			final Player p = Bukkit.getPlayer(s);
			p.teleport(cp.getLocation("Arena.AttackerSpawn"));
			p.sendMessage(ChatColor.GOLD + "You are attacking!");
			equipPlayer(p, "attacker");
		}
		for(String s : defendPlayers){
			final Player p = Bukkit.getPlayer(s);
			p.teleport(cp.getLocation("Arena.DefenderSpawn"));
			p.sendMessage(ChatColor.GOLD + "You are defending!");
			equipPlayer(p, "defender");
		}
		villager = (Villager) cp.getLocation("Arena.VillagerSpawn").getWorld().spawnCreature(cp.getLocation("Arena.VillagerSpawn"), EntityType.VILLAGER);

		villager.setHealth(this.getConfig().getInt("VillagerHealth"));
		// Durations are in ticks at 20 per second: resistance lasts 10000000 ticks at amplifier 3,
		// slowness 10000 ticks, about 500 seconds.
		villager.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 10000000, 3));
		villager.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 10000, 1));
		villager.setProfession(Villager.Profession.LIBRARIAN);
		villager.setCustomName(ChatColor.RED + "" + villager.getHealth() + ChatColor.GOLD + "  Villager");
		villager.setCustomNameVisible(true);

		// Each pass spawns one villager helper and one zombie helper, so the default of 5 gives
		// five of each.
		for(int i = 0; i < this.getConfig().getInt("NumberOfNPCsToSpawn"); i++){
			spawnVillagerNPC(cp.getLocation("Arena.DefenderNPCSpawn"));
			spawnZombieNPC(cp.getLocation("Arena.AttackerNPCSpawn"));
		}

		// After 40 ticks, two seconds, the name tag is rewritten with the villager's current
		// health.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			@Override
			public void run() {
				villager.setCustomNameVisible(true);
				villager.setCustomName(ChatColor.RED + "" + villager.getHealth() + ChatColor.GOLD + "  Villager");
				villager.setCustomNameVisible(true);
			}
		}, 40);
		// The id is kept so endGame can cancel it; RoundTime is in seconds, so 300 becomes 6000
		// ticks.
		scheduler = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			@Override
			public void run() {
				endGame();
			}
		}, this.getConfig().getInt("RoundTime") * 20);
	}

	/**
	 * Cancels both tasks, returns attackers, defenders and any lobby players to their saved state,
	 * removes all spawned mobs, empties every list and opens a fresh lobby.
	 */
	public void endGame(){
		if(scheduler != -1){
			Bukkit.getScheduler().cancelTask(scheduler);
		}
		if(arrowid != -1){
			Bukkit.getScheduler().cancelTask(arrowid);
		}
		gameInProgress = false;
		for(String s : attackPlayers){
			final Player p = Bukkit.getPlayer(s);
			p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
			p.getInventory().setContents(isds.getInventory(p).getContents());
			p.getInventory().setArmorContents(cp.getArmor("PlayerArmor." + p.getName()));
			cp.clearArmor(p);
			clearConfInv(p);
			clearConfLoc(p);
		}
		for(String s : defendPlayers){
			final Player p = Bukkit.getPlayer(s);
			p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
			p.getInventory().setContents(isds.getInventory(p).getContents());
			p.getInventory().setArmorContents(cp.getArmor("PlayerArmor." + p.getName()));
			cp.clearArmor(p);
			clearConfInv(p);
			clearConfLoc(p);
		}
		giveBackLobbyPlayers();

		for(NPCHandler npc : npcVillagers){
			Villager v = (Villager) npc.getEntity();
			// Health is set to 0 before the entity is removed from the world.
			v.setHealth(0);
			npc.getEntity().remove();
		}
		for(NPCHandler npc : npcZombies){
			Zombie v = (Zombie) npc.getEntity();
			v.setHealth(0);
			npc.getEntity().remove();
		}
		if(villager != null){
			villager.remove();
		}

		npcVillagers.clear();
		npcZombies.clear();
		attackPlayers.clear();
		defendPlayers.clear();
		lobbyPlayers.clear();

		// Ending a game, including from onDisable, always broadcasts and schedules a new lobby.
		startLobby();
	}

	/**
	 * Alternates names between teams, starting with attackers: lobby A, B, C, D gives A attack (0
	 * equals 0), B defend (1 above 0), C attack, D defend; an odd count leaves attackers one
	 * larger.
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

	/**
	 * After LobbyTime seconds (times 20 ticks) the task starts a game if at least two players
	 * joined; otherwise it restores them, empties the lobby and announces the stop.
	 */
	public void startLobby(){
		lobbyInProgress = true;
		Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "[DTV] " + ChatColor.GOLD + "Defend The Villager Lobby has stared! Type /dtvJoin!");
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			@Override
			public void run() {
				if(lobbyPlayers.size() > 1){
					startGame();
					lobbyInProgress = false;
					Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "[DTV] " + ChatColor.GOLD + "Defend The Villager Lobby has ended! Game is now starting!");
				}else{
					giveBackLobbyPlayers();
					lobbyInProgress = false;
					lobbyPlayers.clear();
					Bukkit.getServer().broadcastMessage(ChatColor.AQUA + "[DTV] " + ChatColor.GOLD + "Not Enough Players! Stopping the Lobby!");
				}
			}
		}, this.getConfig().getInt("LobbyTime") * 20);
	}

	/**
	 * Adds each configured item for the team's section, then replaces armour; any team string
	 * other than these two leaves the player unchanged.
	 */
	public void equipPlayer(Player p, String team){
		if(team.equalsIgnoreCase("attacker")){
			for(ItemStack is : cp.getItems("AttackingTeam")){
				p.getInventory().addItem(is);
			}
			p.getInventory().setArmorContents(cp.getArmor("AttackingTeam"));
			p.updateInventory();
		}else if(team.equalsIgnoreCase("defender")){
			for(ItemStack is : cp.getItems("DefendingTeam")){
				p.getInventory().addItem(is);
			}
			p.getInventory().setArmorContents(cp.getArmor("DefendingTeam"));
			p.updateInventory();
		}
	}

	/**
	 * Setting a path to null removes that key from the in-memory config.
	 */
	public void clearConfInv(Player p){
		this.getConfig().set("Inv." + p.getName(), null);
	}
	public void clearConfLoc(Player p){
		this.getConfig().set("PlayerLoc." + p.getName(), null);
	}

	// Gives each lobby player the location, inventory and armour saved when they joined.
	public void giveBackLobbyPlayers(){
		for(String s : lobbyPlayers){
			Player p = Bukkit.getPlayer(s);
			// After restoring, the stored inventory, location and armour entries are deleted so
			// they are not applied again later.
			p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
			p.getInventory().setContents(isds.getInventory(p).getContents());
			p.getInventory().setArmorContents(cp.getArmor("PlayerArmor." + p.getName()));
			cp.clearArmor(p);
			clearConfInv(p);
			clearConfLoc(p);
		}
	}

	public void updatePlayerTag(Player p){

	}

	/**
	 * Spawns a helper villager with half its starting health and resistance at amplifier 1,
	 * registers its handler and gives it a first target.
	 */
	public static void spawnVillagerNPC(Location l){
		Villager v = (Villager) l.getWorld().spawnCreature(l, EntityType.VILLAGER);
		v.setHealth(v.getHealth() / 2);
		v.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 1000000, 1));
		NPCHandler npcH = new NPCHandler(dtv, v);
		npcVillagers.add(npcH);
		npcH.newTarget();
	}

	public static void spawnZombieNPC(Location l){
		// Zombie helpers also start at half health, carry a wooden sword and wear a pumpkin with
		// leather armour; a target is chosen before the handler is added to the list.
		Zombie v = (Zombie) l.getWorld().spawnCreature(l, EntityType.ZOMBIE);
		v.setHealth(v.getHealth() / 2);
		NPCHandler npcH = new NPCHandler(dtv, v);
		v.getEquipment().setItemInHand(new ItemStack(Material.WOOD_SWORD, 1));
		v.getEquipment().setHelmet(new ItemStack(Material.PUMPKIN, 1));
		v.getEquipment().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE, 1));
		v.getEquipment().setLeggings(new ItemStack(Material.LEATHER_LEGGINGS, 1));
		v.getEquipment().setBoots(new ItemStack(Material.LEATHER_BOOTS, 1));
		npcH.newTarget();
		npcZombies.add(npcH);
	}

	/**
	 * Every 30 ticks, 1.5 seconds, starting at once: villager helpers with a living target shoot
	 * at it, zombie helpers strike targets in reach, every helper picks a new target, and
	 * sometimes a new pair spawns.
	 */
	public void checkArrows(){
		arrowid = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {			
				for(NPCHandler npc : npcVillagers){
					if(npc.getTarget() != null && !npc.getTarget().isDead()){
						Villager v = (Villager) npc.getEntity();
						Arrow arrow = v.launchProjectile(Arrow.class);
						Location l = npc.getTarget().getLocation();
						// nextInt(2)/2.0 is 0 or 0.5, so the aim point is shifted by up to half a
						// block up X and down Y.
						Location loc = new Location(l.getWorld(), l.getX() + (rand.nextInt(2)/2.0), l.getY() - (rand.nextInt(2)/2.0), l.getZ() - (rand.nextInt(1)/2.0));
						// The direction from the shooter to the aim point is scaled by 0.1 to set
						// the arrow speed.
						arrow.setVelocity(npc.getVector(loc, v.getLocation()).multiply(.1F));						
						npc.newTarget();
					}
				}
				for(NPCHandler npc : npcZombies){
					// A zombie only hits when its target is within 2 blocks; the null check comes
					// first so distance is never taken to a missing target.
					if(npc.getTarget() != null && npc.getEntity().getLocation().distance(npc.getTarget().getLocation()) < 2){
						try{
							// The target is tried as a Villager first, then as a Player; a failed
							// cast is caught and that pass deals no damage.
							Villager v = (Villager) npc.getTarget();
							v.damage(1, npc.getEntity());
						}catch (Exception e){
							try{
								Player p = (Player) npc.getTarget();
								p.damage(1, npc.getEntity());
							}catch (Exception e1){

							}
						}
					}
					npc.newTarget();					
				}
				// nextInt(15) gives 0 to 14, so matching 12 spawns one villager helper and one
				// zombie helper on about one pass in fifteen.
				int chance = rand.nextInt(15);
				if(chance == 12){
					spawnVillagerNPC(cp.getLocation("Arena.DefenderNPCSpawn"));
					spawnZombieNPC(cp.getLocation("Arena.AttackerNPCSpawn"));
				}
			}
		}, 0, 30);
	}	
}
