/*
 * Enforces the rules of a Defend The Villager minigame by reacting to Bukkit events. Players are
 * tracked by name in three static lists on DefendTheVillager (lobby, defenders, attackers), and
 * the protected villager is held in DefendTheVillager.villager. Clicking a DTV sign saves a
 * player's location, armour and inventory through ConfigParser and InventoryStringDeSerializer,
 * then moves them to the lobby; quitting restores those saved copies. The damage, target,
 * block-break, death and respawn handlers read the same lists to block friendly fire, keep items
 * out of the arena, end the game and return players to their team spawn.
 */
package me.teltedex.DTV;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Sign;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Listeners implements Listener {
	
	/**
	 * Shared plugin instance, used for startLobby, endGame, equipPlayer and clearing the saved
	 * inventory and location.
	 */
	DefendTheVillager dtv;
	ConfigParser cp;
	/**
	 * Writes a player's inventory when they join through a sign, and reads it back in playerQuit.
	 */
	public InventoryStringDeSerializer isds;
	
	public Listeners(DefendTheVillager dtv) {
		this.dtv = dtv;
		cp = new ConfigParser(dtv);
		isds = new InventoryStringDeSerializer(dtv);
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		// Only operators are told about a new version, and only while the static flag is set.
		if(DefendTheVillager.newVersionAvail) {
			if(e.getPlayer().isOp()) {
				e.getPlayer().sendMessage(ChatColor.AQUA + "[DTV]" + ChatColor.GOLD + " There is a new version of Defend The Villager available! Visit http://dev.bukkit.org/server-mods/defendthevillager/ to download the latest version! (You can click that link)");
			}
		}
	}
	
	/**
	 * Each time the tracked villager is damaged, its visible name is rebuilt from getHealth(). For
	 * example, at 20 health it shows "20  Villager", with the number in red and the word in gold.
	 */
	@EventHandler(priority=EventPriority.LOW)
	public void onDamage(EntityDamageEvent e) {
		if(e.getEntity() instanceof Villager && DefendTheVillager.villager != null) {
			Villager v = (Villager) e.getEntity();
			// The tracked villager is matched by exact location equality here, not by UUID as in
			// the other handlers.
			if(v.getLocation().equals(DefendTheVillager.villager.getLocation())) {
				DefendTheVillager.villager.setCustomName(ChatColor.RED + "" + DefendTheVillager.villager.getHealth() + ChatColor.GOLD + "  Villager");
				DefendTheVillager.villager.setCustomNameVisible(true);
			}
		}
	}
	
	@EventHandler
	public void onEntityDamage(EntityDamageByEntityEvent e) {
		if(e.getEntity() instanceof Villager && e.getDamager() instanceof Player && DefendTheVillager.villager != null) {
			Villager v = (Villager) e.getEntity();
			if(v.getUniqueId().equals(DefendTheVillager.villager.getUniqueId())) {
				Player p = (Player) e.getDamager();
				if(DefendTheVillager.defendPlayers.contains(p.getName())) {
					e.setCancelled(true);
				}
			}
		} else if(e.getEntity() instanceof Villager && e.getDamager() instanceof Projectile && DefendTheVillager.villager != null) {
			Villager v = (Villager) e.getEntity();
			if(v.getUniqueId().equals(DefendTheVillager.villager.getUniqueId())) {
				Projectile proj = (Projectile) e.getDamager();
				if(proj.getShooter() instanceof Player) {
					Player p = (Player) proj.getShooter();
					if(DefendTheVillager.defendPlayers.contains(p.getName())) {
						e.setCancelled(true);
					}
				}
			}
			// Any arrow shot by a villager is also cancelled here, whichever villager it hits.
			if(e.getEntity() instanceof Villager && e.getDamager() instanceof Arrow) {
				Arrow arrow = (Arrow) e.getDamager();
				if(arrow.getShooter() instanceof Player) {
					Player p = (Player) arrow.getShooter();
					if(DefendTheVillager.defendPlayers.contains(p.getName())) {
						e.setCancelled(true);
					}
				}
				if(arrow.getShooter() != null && arrow.getShooter().getType() == EntityType.VILLAGER) {
					e.setCancelled(true);
				}
			}
			if(e.getEntity() instanceof Villager && e.getDamager() instanceof Player) {
				Player p = (Player) e.getDamager();
				if(DefendTheVillager.defendPlayers.contains(p.getName())) {
					e.setCancelled(true);
				}
			}
		} else if(e.getEntity() instanceof Player && e.getDamager() instanceof Player) {
			Player p1 = (Player) e.getEntity();
			Player p2 = (Player) e.getDamager();
			if(DefendTheVillager.defendPlayers.contains(p1.getName()) && DefendTheVillager.defendPlayers.contains(p2.getName())) {
				e.setCancelled(true);
			} else if(DefendTheVillager.attackPlayers.contains(p1.getName()) && DefendTheVillager.attackPlayers.contains(p2.getName())) {
				e.setCancelled(true);
			} else if(DefendTheVillager.lobbyPlayers.contains(p1.getName()) && DefendTheVillager.lobbyPlayers.contains(p2.getName())) {
				e.setCancelled(true);
			}
		} else if(e.getEntity() instanceof Villager && e.getDamager() instanceof Player) {
			Player p = (Player) e.getDamager();
			if(DefendTheVillager.defendPlayers.contains(p.getName())) {
				e.setCancelled(true);
			}
		} else if(e.getEntity() instanceof Zombie && e.getDamager() instanceof Player) {
			Player p = (Player) e.getDamager();
			if(DefendTheVillager.attackPlayers.contains(p.getName())) {
				e.setCancelled(true);
			}
		} else if(e.getEntity() instanceof Villager && e.getDamager() instanceof Arrow) {
			Arrow arrow = (Arrow) e.getDamager();
			if(arrow.getShooter() instanceof Player) {
				Player p = (Player) arrow.getShooter();
				if(DefendTheVillager.defendPlayers.contains(p.getName())) {
					e.setCancelled(true);
				}
			}
			if(arrow.getShooter() != null && arrow.getShooter().getType() == EntityType.VILLAGER) {
				e.setCancelled(true);
			}
		} else if(e.getEntity() instanceof Zombie && e.getDamager() instanceof Arrow) {
			Arrow arrow = (Arrow) e.getDamager();
			if(arrow.getShooter() instanceof Player) {
				Player p = (Player) arrow.getShooter();
				if(DefendTheVillager.attackPlayers.contains(p.getName())) {
					e.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler
	public void onEnityTarget(EntityTargetEvent e) {
		// The UUID list is rebuilt from npcZombies on every target event, so it always matches the
		// current NPCs.
		ArrayList<UUID> zombies = new ArrayList<UUID>();
		for(NPCHandler npc : DefendTheVillager.npcZombies) {
			zombies.add(npc.getEntity().getUniqueId());
		}
		// A managed zombie may only target a player who is not an attacker. Any non-player target,
		// such as another mob, is cancelled, and so is targeting an attacker.
		if(zombies.contains(e.getEntity().getUniqueId())) {
			if(e.getTarget() instanceof Player) {
				Player p = (Player) e.getTarget();
				if(DefendTheVillager.attackPlayers.contains(p.getName())) {
					e.setCancelled(true);
				}
			} else {
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void playerQuit(PlayerQuitEvent e) {
		// Each list is checked in turn, so a player restores only the state saved for their first
		// matching role.
		Player p = e.getPlayer();
		if(DefendTheVillager.defendPlayers.contains(p.getName())) {
			// The location, inventory and armour are restored from the saved "PlayerLoc.<name>" entry,
			// inventory and armour before clearConfInv, clearConfLoc and clearArmor remove those copies.
			p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
			p.getInventory().setContents(isds.getInventory(p).getContents());
			p.getInventory().setArmorContents(cp.getArmor("PlayerArmor." + p.getName()));
			cp.clearArmor(p);
			DefendTheVillager.defendPlayers.remove(p.getName());
			dtv.clearConfInv(p);
			dtv.clearConfLoc(p);
			p.sendMessage(ChatColor.DARK_GREEN + "You have left!");
		} else if(DefendTheVillager.attackPlayers.contains(p.getName())) {
			p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
			p.getInventory().setContents(isds.getInventory(p).getContents());
			p.getInventory().setArmorContents(cp.getArmor("PlayerArmor." + p.getName()));
			cp.clearArmor(p);
			DefendTheVillager.attackPlayers.remove(p.getName());
			dtv.clearConfInv(p);
			dtv.clearConfLoc(p);
			p.sendMessage(ChatColor.DARK_GREEN + "You have left!");
		} else if(DefendTheVillager.lobbyPlayers.contains(p.getName())) {
			p.teleport(cp.getLocation("PlayerLoc." + p.getName()));
			p.getInventory().setContents(isds.getInventory(p).getContents());
			DefendTheVillager.lobbyPlayers.remove(p.getName());
			dtv.clearConfInv(p);
			dtv.clearConfLoc(p);
			p.sendMessage(ChatColor.DARK_GREEN + "You have left!");
		}
	}
	
	@EventHandler
	public void signChange(SignChangeEvent e) {
		// Any sign whose first line contains "DTV" after colour codes are stripped counts as a
		// game sign. Only holders of DTV.admin may place one, and each new sign replaces the
		// single stored sign location.
		if(ChatColor.stripColor(e.getLine(0)).contains("DTV")) {
				if(!e.getPlayer().hasPermission("DTV.admin")) {
					e.getPlayer().sendMessage("You cannot create Defend The Villager Signs!");
					e.setCancelled(true);
				} else {
					DefendTheVillager.sign = e.getBlock().getLocation();
					e.getPlayer().sendMessage(ChatColor.DARK_GREEN + "Destroy The Villager Sign Created!");
				}
		}
	}
	
	@EventHandler
	public void onSignClick(PlayerInteractEvent e) {
		// Clicks on air have no clicked block, so this null check must come before getState().
		if(e.getClickedBlock() != null) {
			if(e.getClickedBlock().getState() instanceof Sign) {
				Sign s = (Sign)e.getClickedBlock().getState();
				if(ChatColor.stripColor(s.getLine(0)).contains("DTV")) {
					if(!DefendTheVillager.gameInProgress) {
						if(DefendTheVillager.enabled) {
							// The first player to click starts the lobby. Later clicks join the
							// lobby that is already running.
							if(!DefendTheVillager.lobbyInProgress) {
								dtv.startLobby();
							}
							// This early return stops a second click from saving the lobby
							// position and the emptied inventory over the player's real saved
							// state.
							if(DefendTheVillager.lobbyPlayers.contains(e.getPlayer().getName())) {
								return;
							}
							DefendTheVillager.lobbyPlayers.add(e.getPlayer().getName());
							// Location, armour and inventory are saved before the inventory is
							// cleared and the player is teleported. playerQuit reads these same
							// "PlayerLoc.<name>" entries.
							cp.setLocation(e.getPlayer().getLocation(), "PlayerLoc." + e.getPlayer().getName());
							cp.saveArmor(e.getPlayer());
							isds.saveInventory(e.getPlayer());
							e.getPlayer().getInventory().clear();
							e.getPlayer().teleport(cp.getLocation("Arena.Lobby"));
						} else {
							e.getPlayer().sendMessage(ChatColor.DARK_RED + "DefendTheVillager has not been enabled yet! Contact an administrator!");
						}
					} else {
						e.getPlayer().sendMessage(ChatColor.DARK_RED + "There is already a game in progress!");
					}
				}
			}
		}
	}
	
	@EventHandler
	public void blockBreak(BlockBreakEvent e) {
		// Players on any of the three lists cannot break blocks.
		if(DefendTheVillager.defendPlayers.contains(e.getPlayer().getName())) {
			e.getPlayer().sendMessage(ChatColor.DARK_RED + "You are currretly playing DTV! You cannot break blocks!");
			e.setCancelled(true);
		} else if(DefendTheVillager.attackPlayers.contains(e.getPlayer().getName())) {
			e.getPlayer().sendMessage(ChatColor.DARK_RED + "You are currretly playing DTV! You cannot break blocks!");
			e.setCancelled(true);
		} else if(DefendTheVillager.lobbyPlayers.contains(e.getPlayer().getName())) {
			e.getPlayer().sendMessage(ChatColor.DARK_RED + "You are currretly playing DTV! You cannot break blocks!");
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onDeath(EntityDeathEvent e) {
		if(e.getEntityType() == EntityType.VILLAGER && DefendTheVillager.villager != null) {
			Villager v = (Villager) e.getEntity();
			// Only the death of the tracked villager, matched by UUID, ends the game. Other
			// villagers dying has no effect here.
			if(v.getUniqueId().equals(DefendTheVillager.villager.getUniqueId())) {
				dtv.endGame();
			}
		}
		else if(e.getEntityType() == EntityType.PLAYER) {
			// Participants drop nothing on death, so no items are left lying in the arena.
			Player p = (Player) e.getEntity();
			if(DefendTheVillager.defendPlayers.contains(p.getName())) {
				e.getDrops().clear();
			} else if(DefendTheVillager.attackPlayers.contains(p.getName())) {
				e.getDrops().clear();
			} else if(DefendTheVillager.lobbyPlayers.contains(p.getName())) {
				e.getDrops().clear();
			} 
		}
	}
	
	@EventHandler
	public void onRespawn(PlayerRespawnEvent e) {
		// The teleport runs 10 ticks after the respawn event, so it happens once the respawn has
		// finished rather than inside the event.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(dtv, new Runnable() {

			@Override
			public void run() {
				Player p = e.getPlayer();
				if(DefendTheVillager.defendPlayers.contains(p.getName())) {
					p.teleport(cp.getLocation("Arena.DefenderSpawn"));
					dtv.equipPlayer(p, "defender");
					// Resistance at amplifier 5 (level VI) for 100 ticks, which is 5 seconds at 20
					// ticks per second, protects the player just after spawning.
					p.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 100, 5));
				} else if(DefendTheVillager.attackPlayers.contains(p.getName())) {
					p.teleport(cp.getLocation("Arena.AttackerSpawn"));
					dtv.equipPlayer(p, "attacker");
					p.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 100, 5));
				} else if(DefendTheVillager.lobbyPlayers.contains(p.getName())) {
					p.teleport(cp.getLocation("Arena.Lobby"));
					p.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 100, 5));
				}
			}
		}, 10L);
	}
}
