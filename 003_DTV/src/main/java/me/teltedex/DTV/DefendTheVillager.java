/*
 * Runs a Defend The Villager mini-game as a Bukkit plug-in. Admin commands store arena spawn
 * points in the config, players join a timed lobby, and when the lobby closes with at least two
 * players they are split into attackers and defenders around one protected villager, plus NPC
 * villagers and zombies. Game state lives in static fields, and the static spawn methods reach the
 * plug-in through dtv, which is set in onEnable. A player's location, inventory and armour are
 * written to the config on join and read back on leave or at game end. Ending a game reopens a
 * lobby, so lobbies and games keep alternating while at least two players join each lobby.
 */
package me.teltedex.DTV;

import java.io.File;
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
	 * True from startGame until endGame, and blocks /dtvjoin while set.
	 */
	public static boolean gameInProgress = false;
	/**
	 * Set by startLobby and cleared when its timed check runs; /dtvjoin opens a lobby only while
	 * this is false.
	 */
	public static boolean lobbyInProgress = false;
	/**
	 * True only once all six arena locations exist in the config, set either at enable time or by
	 * /dtvEnable.
	 */
	public static boolean enabled = false;
	/**
	 * These hold player names rather than Player objects, so every use looks the player up with
	 * Bukkit.getPlayer and skips nulls for players who are offline.
	 */
	public static ArrayList<String> lobbyPlayers = new ArrayList<String>();
	public static ArrayList<String> attackPlayers = new ArrayList<String>();
	public static ArrayList<String> defendPlayers = new ArrayList<String>();
	/**
	 * Handlers for every spawned NPC. The checkArrows task reads these lists and endGame empties
	 * them after removing their entities.
	 */
	public static ArrayList<NPCHandler> npcZombies = new ArrayList<NPCHandler>();
	public static ArrayList<NPCHandler> npcVillagers = new ArrayList<NPCHandler>();
	/**
	 * Id of the repeating task started in checkArrows.
	 */
	public int arrowid;
	Random rand = new Random();
	/**
	 * Set in onEnable; the static spawn methods pass it to NPCHandler, so they must not run before
	 * enable.
	 */
	public static DefendTheVillager dtv;
	/**
	 * The villager the defenders protect; replaced on each startGame and removed in endGame.
	 */
	public static Villager villager;
	/**
	 * Id of the round-end task, or -1 while none has been scheduled; endGame cancels it so an
	 * early end does not trigger a second one.
	 */
	public static int scheduler = -1;
	ConfigParser cp;
	InventoryStringDeSerializer isds = new InventoryStringDeSerializer(this);

	public void onEnable() {
		dtv = this;
		File f = new File(getDataFolder(), "config.yml");
		// Writes the bundled default config only on first run, so later edits are kept.
		if (!f.exists())
			this.saveDefaultConfig();
		Bukkit.getLogger().info(
				getConfig().getInt("NumberOfNPCsToSpawn") + "");
		// A count of 0, which is also what getInt returns for a missing key, is replaced by 5 and
		// saved.
		if (getConfig().getInt("NumberOfNPCsToSpawn") == 0) {
			getConfig().set("NumberOfNPCsToSpawn", 5);
			this.saveConfig();
		}
		cp = new ConfigParser(this);
		// Auto-enables only when all six arena points are present; otherwise an admin must set
		// them and run /dtvEnable.
		if (cp.getLocation("Arena.Lobby") != null
				&& cp.getLocation("Arena.DefenderSpawn") != null
				&& cp.getLocation("Arena.VillagerSpawn") != null
				&& cp.getLocation("Arena.AttackerSpawn") != null
				&& cp.getLocation("Arena.DefenderNPCSpawn") != null
				&& cp.getLocation("Arena.AttackerNPCSpawn") != null)
			enabled = true;
		// Starts the NPC combat loop at enable time; it runs even with no game, doing nothing
		// while the NPC lists are empty.
		checkArrows();
		Bukkit.getPluginManager().registerEvents(new Listeners(this), this);
		Bukkit.getLogger().info("[DTV] Defend The Villager Has Been Enabled!");
	}

	public void onDisable() {
		try {
			// endGame can fail during shutdown, for example on missing config entries; exceptions
			// are swallowed so the tasks are still cancelled.
			endGame();
		} catch (Exception e) {

		}
		// Runs after endGame, so it also cancels the lobby timer that endGame has just scheduled
		// through startLobby.
		Bukkit.getScheduler().cancelAllTasks();
		Bukkit.getLogger().info(
				"[DTV] Defend The Villager Has Been Disabled!");
	}

	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// Commands from the console do nothing, but still fall through to the save and reload
		// below.
		if (sender instanceof Player) {

			Player p = (Player) sender;
			if (cmd.getName().equalsIgnoreCase("dtvsetAttackerSpawn")) {
				if (p.hasPermission("DTV.admin")) {
					cp.setLocation(p.getLocation(), "Arena.AttackerSpawn");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "Set the Attacker's Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "This will take effect during the next game.");
				} else
					p.sendMessage(ChatColor.DARK_RED
							+ "You don't have permission to set this spawn!");
			} else
			if (cmd.getName().equalsIgnoreCase("dtvsetDefenderSpawn")) {
				if (p.hasPermission("DTV.admin")) {
					cp.setLocation(p.getLocation(), "Arena.DefenderSpawn");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "Set the Defender's Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "This will take effect during the next game.");
				} else
					p.sendMessage(ChatColor.DARK_RED
							+ "You don't have permission to set this spawn!");
			} else
			if (cmd.getName().equalsIgnoreCase("dtvsetVillagerSpawn")) {
				if (p.hasPermission("DTV.admin")) {
					cp.setLocation(p.getLocation(), "Arena.VillagerSpawn");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "Set the Villager's Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "This will take effect during the next game.");
				} else
					p.sendMessage(ChatColor.DARK_RED
							+ "You don't have permission to set this spawn!");
			} else
			if (cmd.getName().equalsIgnoreCase("dtvsetLobbySpawn")) {
				if (p.hasPermission("DTV.admin")) {
					cp.setLocation(p.getLocation(), "Arena.Lobby");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "Set the Lobby's Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "This will take effect during the next game.");
				} else
					p.sendMessage(ChatColor.DARK_RED
							+ "You don't have permission to set this spawn!");
			} else
			if (cmd.getName().equalsIgnoreCase("dtvSetAttackerNPCSpawn")) {
				if (p.hasPermission("DTV.admin")) {
					cp.setLocation(p.getLocation(), "Arena.AttackerNPCSpawn");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "Set the Attacker's NPC Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "This will take effect during the next game.");
				} else
					p.sendMessage(ChatColor.DARK_RED
							+ "You don't have permission to set this spawn!");
			} else
			if (cmd.getName().equalsIgnoreCase("dtvSetDefenderNPCSpawn")) {
				if (p.hasPermission("DTV.admin")) {
					cp.setLocation(p.getLocation(), "Arena.DefenderNPCSpawn");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "Set the Defender's NPC Spawn to your current location!");
					p.sendMessage(ChatColor.DARK_GREEN
							+ "This will take effect during the next game.");
				} else
					p.sendMessage(ChatColor.DARK_RED
							+ "You don't have permission to set this spawn!");
			} else
			if (cmd.getName().equalsIgnoreCase("dtvjoin")) {
				if (!gameInProgress) {
					if (enabled) {
						if (!lobbyInProgress) {
							// The first joiner opens the lobby and its timer; later joiners are
							// only added.
							startLobby();
						}
						// A repeated join returns at once, so the saved location and inventory are
						// not overwritten with the lobby copies.
						if (lobbyPlayers.contains(p.getName()))
							return true;
						lobbyPlayers.add(p.getName());
						// The return location, armour and inventory are written to config before
						// the inventory is cleared and the player teleported. Reversing this order
						// would lose the items.
						cp.setLocation(p.getLocation(), "PlayerLoc."
								+ p.getName());
						cp.saveArmor(p);
						isds.saveInventory(p);
						p.getInventory().clear();
						p.teleport(cp.getLocation("Arena.Lobby"));
					} else
						p.sendMessage(ChatColor.DARK_RED
								+ "DefendTheVillager has not been enabled yet! Contact an administrator!");

				} else {
					p.sendMessage(ChatColor.DARK_RED
							+ "There is already a game in progress!");
				}

			} else if (cmd.getName().equalsIgnoreCase("dtvLeave")) {
				// Checks defenders, then attackers, then lobby. Only team members get their armour
				// back and cleared; the lobby branch restores location and inventory only.
				if (defendPlayers.contains(p.getName())) {
					// Location, inventory and armour are read back from config before those
					// entries are removed below.
					p.teleport(cp.getLocation("PlayerLoc."
							+ p.getName()));
					p.getInventory().setContents(
							isds.getInventory(p).getContents());
					p.getInventory().setArmorContents(
							cp.getArmor("PlayerArmor." + p.getName()));
					cp.clearArmor(p);
					defendPlayers.remove(p.getName());
					clearConfInv(p);
					clearConfLoc(p);
					p.sendMessage(ChatColor.DARK_GREEN + "You have left!");
				} else if (attackPlayers.contains(p.getName())) {
					p.teleport(cp.getLocation("PlayerLoc."
							+ p.getName()));
					p.getInventory().setContents(
							isds.getInventory(p).getContents());
					p.getInventory().setArmorContents(
							cp.getArmor("PlayerArmor." + p.getName()));
					cp.clearArmor(p);
					attackPlayers.remove(p.getName());
					clearConfInv(p);
					clearConfLoc(p);
					p.sendMessage(ChatColor.DARK_GREEN + "You have left!");
				} else if (lobbyPlayers.contains(p.getName())) {
					p.teleport(cp.getLocation("PlayerLoc."
							+ p.getName()));
					p.getInventory().setContents(
							isds.getInventory(p).getContents());
					lobbyPlayers.remove(p.getName());
					clearConfInv(p);
					clearConfLoc(p);
					p.sendMessage(ChatColor.DARK_GREEN + "You have left!");
				} else {
					p.sendMessage(ChatColor.DARK_RED + "You are not in a game!");
				}

			} else if (cmd.getName().equalsIgnoreCase("test")
					&& p.hasPermission("DTV.admin")) {
				// Admin-only test spawn. NPCs made here are added to the same lists, so the next
				// endGame removes them too.
				spawnZombieNPC(p.getLocation());
			} else if (cmd.getName().equalsIgnoreCase("dtvEnable")) {
				if (p.hasPermission("DTV.admin")) {
					if (!enabled) {
						// Checks the points in a fixed order and reports only the first missing
						// one, so an admin may need several attempts.
						if (cp.getLocation("Arena.Lobby") != null) {
							if (cp.getLocation("Arena.DefenderSpawn") != null) {
								if (cp.getLocation("Arena.VillagerSpawn") != null) {
									if (cp.getLocation("Arena.AttackerSpawn") != null) {
										if (cp.getLocation("Arena.DefenderNPCSpawn") != null) {
											if (cp.getLocation("Arena.AttackerNPCSpawn") != null) {
												enabled = true;
												p.sendMessage(ChatColor.DARK_GREEN
														+ "Enabled!");
											} else
												p.sendMessage(ChatColor.DARK_RED
														+ "AttackerNPC Spawn not set!");
										} else
											p.sendMessage(ChatColor.DARK_RED
													+ "DefenderNPC Spawn not set!");
									} else
										p.sendMessage(ChatColor.DARK_RED
												+ "Attacker Spawn not set!");
								} else
									p.sendMessage(ChatColor.DARK_RED
											+ "Villager Spawn not set!");
							} else
								p.sendMessage(ChatColor.DARK_RED
										+ "Defender Spawn not set!");
						} else
							p.sendMessage(ChatColor.DARK_RED
									+ "Lobby Spawn not set!");
					} else
						p.sendMessage(ChatColor.DARK_RED
								+ "DTV is already enabled!");
				} else
					p.sendMessage(ChatColor.DARK_RED
							+ "You don't have permission to start!");
			} else if (cmd.getName().equalsIgnoreCase("villager")
					&& p.hasPermission("DTV.admin")) {
				spawnVillagerNPC(p.getLocation());
			} else if (cmd.getName().equalsIgnoreCase("zombie")
					&& p.hasPermission("DTV.admin")) {
				spawnZombieNPC(p.getLocation());
			}
		}
		// Every command, including refused ones, saves and then reloads the config, so locations
		// set above are written to disk at once.
		this.saveConfig();
		this.reloadConfig();
		// Always returns true, so Bukkit never prints the command's usage text.
		return true;
	}

	public void startGame() {
		gameInProgress = true;
		lobbyInProgress = false;
		assignTeams();
		// Cleared right after the teams are built, so giveBackLobbyPlayers in a later endGame
		// finds no one from this game.
		lobbyPlayers.clear();
		// Teams are built from lobbyPlayers first; each player then gets a spawn and team kit, and a
		// player who has gone offline is skipped.
		for (String s : attackPlayers) {
			Player p = Bukkit.getPlayer(s);
			if (p == null)
				continue;
			p.teleport(cp.getLocation("Arena.AttackerSpawn"));
			p.sendMessage(ChatColor.GOLD + "You are attacking!");
			equipPlayer(p, "attacker");
		}
		for (String s : defendPlayers) {
			Player p = Bukkit.getPlayer(s);
			if (p == null)
				continue;
			p.teleport(cp.getLocation("Arena.DefenderSpawn"));
			p.sendMessage(ChatColor.GOLD + "You are defending!");
			equipPlayer(p, "defender");
		}
		// The world comes from the stored location itself, so the arena may be in any loaded
		// world.
		villager = (Villager) cp.getLocation("Arena.VillagerSpawn")
				.getWorld()
				.spawnCreature(cp.getLocation("Arena.VillagerSpawn"),
						EntityType.VILLAGER);
		// Health comes straight from the VillagerHealth config key, with no bounds check here.
		villager.setHealth(getConfig().getInt("VillagerHealth"));
		// Duration 10000000 ticks with amplifier 3, which is Resistance IV in game terms, so the
		// villager outlives any round while taking much less damage.
		villager.addPotionEffect(new PotionEffect(
				PotionEffectType.DAMAGE_RESISTANCE, 10000000, 3));
		villager.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 10000,
				1));
		villager.setProfession(Villager.Profession.LIBRARIAN);
		// The name shows the villager's current health in red and is refreshed two seconds after
		// spawn.
		villager.setCustomName("" + ChatColor.RED + villager.getHealth()
				+ ChatColor.GOLD + "  Villager");
		villager.setCustomNameVisible(true);
		// Spawns one NPC villager and one zombie per count; the default of 5 gives five of each.
		for (int i = 0; i < getConfig().getInt("NumberOfNPCsToSpawn"); i++) {
			spawnVillagerNPC(cp.getLocation("Arena.DefenderNPCSpawn"));
			spawnZombieNPC(cp.getLocation("Arena.AttackerNPCSpawn"));
		}
		Bukkit.getServer().getScheduler()
				.scheduleSyncDelayedTask(this, new Runnable() {
					public void run() {
						villager.setCustomNameVisible(true);
						villager.setCustomName("" + ChatColor.RED
								+ villager.getHealth() + ChatColor.GOLD
								+ "  Villager");
						villager.setCustomNameVisible(true);
					}
				}, 20 * 2);
		// RoundTime is in seconds and converted to ticks; for example, 300 gives 6000 ticks. The
		// id is kept so an early endGame can cancel it.
		scheduler = Bukkit
				.getServer()
				.getScheduler()
				.scheduleSyncDelayedTask(this, new Runnable() {
					public void run() {
						endGame();
					}
				}, getConfig().getInt("RoundTime") * 20);
	}

	public void endGame() {
		// Cancelling here stops the timer from ending a game a second time, for example after the
		// plug-in is disabled mid-round.
		if (scheduler != -1)
			Bukkit.getScheduler().cancelTask(scheduler);
		gameInProgress = false;
		// Players online, and those still in a lobby when the plug-in is disabled, are sent back and
		// re-equipped from config, then their config entries are dropped. The lists are cleared only
		// after these loops.
		for (String s : attackPlayers) {
			Player p = Bukkit.getPlayer(s);
			if (p == null)
				continue;
			p.teleport(cp.getLocation("PlayerLoc."
					+ p.getName()));
			p.getInventory().setContents(
					isds.getInventory(p).getContents());
			p.getInventory().setArmorContents(
					cp.getArmor("PlayerArmor." + p.getName()));
			cp.clearArmor(p);
			clearConfInv(p);
			clearConfLoc(p);
		}
		for (String s : defendPlayers) {
			Player p = Bukkit.getPlayer(s);
			if (p == null)
				continue;
			p.teleport(cp.getLocation("PlayerLoc."
					+ p.getName()));
			p.getInventory().setContents(
					isds.getInventory(p).getContents());
			p.getInventory().setArmorContents(
					cp.getArmor("PlayerArmor." + p.getName()));
			cp.clearArmor(p);
			clearConfInv(p);
			clearConfLoc(p);
		}
		giveBackLobbyPlayers();
		// NPC entities and the defended villager are removed from the world before the handler
		// lists are emptied.
		for (NPCHandler npc : npcVillagers) {
			// Assumes every handler's entity is still valid; a null entity would throw and leave
			// the lists and the villager in place.
			npc.getEntity().remove();
		}
		for (NPCHandler npc : npcZombies) {
			npc.getEntity().remove();
		}
		if (villager != null)
			villager.remove();
		npcVillagers.clear();
		npcZombies.clear();
		attackPlayers.clear();
		defendPlayers.clear();
		lobbyPlayers.clear();
		// Opens a fresh lobby at once; if fewer than two players join before LobbyTime runs out,
		// that lobby closes by itself.
		startLobby();
	}

	/**
	 * Starting from empty lists, players alternate between attackers and defenders, with attackers
	 * taking the odd one out; five players give three attackers and two defenders.
	 */
	public void assignTeams() {
		for (String s : lobbyPlayers) {
			if (attackPlayers.size() == defendPlayers.size()) {
				attackPlayers.add(s);
			} else if (attackPlayers.size() > defendPlayers.size()) {
				defendPlayers.add(s);
			} else if (defendPlayers.size() > attackPlayers.size()) {
				attackPlayers.add(s);
			}
		}
	}

	/**
	 * The lobby check runs once, LobbyTime seconds later, converted to ticks; for example, 60
	 * gives 1200.
	 */
	public void startLobby() {
		lobbyInProgress = true;
		Bukkit.getServer().broadcastMessage(
				ChatColor.AQUA + "[DTV] " + ChatColor.GOLD
						+ "Defend The Villager Lobby has stared! Type /dtvJoin!");
		Bukkit.getServer()
				.getScheduler()
				.scheduleSyncDelayedTask(this, new Runnable() {
					public void run() {
						// A game needs at least two players. With fewer, the lobby closes, gives back
						// each saved location and inventory and empties its list.
						if (lobbyPlayers.size() > 1) {
							startGame();
							lobbyInProgress = false;
							Bukkit.getServer()
									.broadcastMessage(
											ChatColor.AQUA
													+ "[DTV] "
													+ ChatColor.GOLD
													+ "Defend The Villager Lobby has ended! Game is now starting!");
						} else {
							giveBackLobbyPlayers();
							lobbyInProgress = false;
							lobbyPlayers.clear();
							Bukkit.getServer()
									.broadcastMessage(
											ChatColor.AQUA
													+ "[DTV] "
													+ ChatColor.GOLD
													+ "Not Enough Players! Stopping the Lobby!");
						}
					}
				}, getConfig().getInt("LobbyTime") * 20);
	}

	/**
	 * Adds the team's configured items on top of what the player holds, then replaces the armour.
	 * Any team name other than attacker or defender is ignored.
	 */
	public void equipPlayer(Player p, String team) {
		if (team.equalsIgnoreCase("attacker")) {
			for (ItemStack is : cp.getItems("AttackingTeam"))
				p.getInventory().addItem(is);
			p.getInventory().setArmorContents(cp.getArmor("AttackingTeam"));
			// Sends the changed inventory to the client so the new items appear at once.
			p.updateInventory();
			return;
		} else if (team.equalsIgnoreCase("defender")) {
			for (ItemStack is : cp.getItems("DefendingTeam"))
				p.getInventory().addItem(is);
			p.getInventory().setArmorContents(cp.getArmor("DefendingTeam"));
			p.updateInventory();
			return;
		}
	}

	public void clearConfInv(Player p) {
		// Setting a config path to null deletes that key, so a later join starts with no stale
		// inventory.
		this.getConfig().set("Inv." + p.getName(), null);
	}

	public void clearConfLoc(Player p) {
		this.getConfig().set("PlayerLoc." + p.getName(), null);
	}

	// Gives each lobby player who is online the location and inventory saved when they joined.
	public void giveBackLobbyPlayers() {
		// Does not empty lobbyPlayers itself; both callers clear the list afterwards.
		for (String s : lobbyPlayers) {
			Player p = Bukkit.getPlayer(s);
			if (p == null)
				continue;
			p.teleport(cp.getLocation("PlayerLoc."
					+ p.getName()));
			p.getInventory().setContents(
					isds.getInventory(p).getContents());
			clearConfInv(p);
			clearConfLoc(p);
		}
	}

	/**
	 * Empty; calling it has no effect.
	 */
	public void updatePlayerTag(Player p) {
	}

	public static void spawnVillagerNPC(Location l) {
		Villager v = (Villager) l.getWorld().spawnCreature(l,
				EntityType.VILLAGER);
		// Halves the default health and adds Resistance II, which weakens these NPCs next to the
		// protected villager.
		v.setHealth(v.getHealth() / 2);
		v.addPotionEffect(new PotionEffect(
				PotionEffectType.DAMAGE_RESISTANCE, 1000000, 1));
		NPCHandler npcH = new NPCHandler(dtv, v);
		npcVillagers.add(npcH);
		// The handler is registered in npcVillagers before newTarget runs, so the repeating task
		// sees it from its next tick.
		npcH.newTarget();
	}

	public static void spawnZombieNPC(Location l) {
		Zombie v = (Zombie) l.getWorld().spawnCreature(l, EntityType.ZOMBIE);
		// Same halving as the NPC villagers; the pumpkin helmet, sword and leather armour mark
		// these zombies as game NPCs.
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

	// Periodically lets villager NPCs shoot at their targets and zombie NPCs hit nearby targets.
	public void checkArrows() {
		// Runs at once and then every 30 ticks, which is 1.5 seconds.
		arrowid = Bukkit.getServer().getScheduler()
				.scheduleSyncRepeatingTask(this, new Runnable() {
					public void run() {
						for (NPCHandler npc : npcVillagers) {
							if (npc.getTarget() != null
									&& !npc.getTarget().isDead()) {
								Villager v = (Villager) npc.getEntity();
								Arrow arrow = v
										.launchProjectile(Arrow.class);
								Location l = npc.getTarget().getLocation();
								// nextInt(2) gives 0 or 1, so x rises and y falls by 0 or 0.5;
								// nextInt(1) is always 0, so z is unchanged. For example, a target
								// at (10, 64, 20) may become (10.5, 63.5, 20).
								Location loc = new Location(l.getWorld(),
										l.getX() + (rand.nextInt(2))
												/ 2.0, l.getY()
												- (rand.nextInt(2))
												/ 2.0, l.getZ()
												- (rand.nextInt(1))
												/ 2.0);
								// The direction from getVector is scaled to a tenth before it
								// becomes the arrow's speed.
								arrow.setVelocity(npc
										.getVector(loc, v.getLocation())
										.multiply(0.1F));
								// A new target is taken after each shot, so a villager may switch
								// targets every 1.5 seconds.
								npc.newTarget();
							}
						}
						for (NPCHandler npc : npcZombies) {
							// Hits only within two blocks, and each hit deals 1 damage, half a
							// heart, with the zombie as the source.
							if (npc.getTarget() != null
									&& npc.getEntity().getLocation().distance(npc
										.getTarget().getLocation()) < 2) {
								try {
									// The target is tried first as a villager and then as a
									// player; if the cast fails for both, the hit is silently
									// skipped.
									Villager v = (Villager) npc.getTarget();
									v.damage(1, npc.getEntity());
								} catch (Exception e) {
									try {
										Player p = (Player) npc.getTarget();
										p.damage(1, npc.getEntity());
									} catch (Exception e2) {

									}
								}
							}
							// Called on every tick for every zombie, hit or not, so zombie targets
							// are re-chosen every 1.5 seconds.
							npc.newTarget();
						}
					}
				}, 0, 30);
	}
}
