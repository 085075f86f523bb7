/*
 * Enforces the game's side rules through Bukkit event handlers, reading the team name lists and
 * the tracked villager that are static fields on DefendTheVillager. The damage handlers relabel
 * the defended villager with its health and cancel hits between teammates, from defenders on
 * villagers and from attackers on zombies. The target handler stops tracked NPC zombies from going
 * after attackers or non-players. The death handler ends the game when the tracked villager dies
 * and clears game players' drops, and the respawn handler sends each player back to their team's
 * configured spawn a few ticks later.
 */
package me.teltedex.DTV;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Listeners implements Listener {
	
	/**
	 * Plugin instance, used to schedule tasks, equip players and end the game.
	 */
	DefendTheVillager dtv;
	/**
	 * Config reader, used only by the respawn handler to look up spawn locations.
	 */
	ConfigParser cp;

	public Listeners(DefendTheVillager dtv) {
		this.dtv = dtv;
		cp = new ConfigParser(dtv);
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler(priority=EventPriority.LOW)
	public void onDamage(EntityDamageEvent e) {
		// Runs at LOW priority for every damage cause, and also for hits that other handlers later
		// cancel.
		if (e.getEntity() instanceof Villager && DefendTheVillager.villager != null) {
			Villager v = (Villager) e.getEntity();
			// Matches the tracked villager by location rather than by UUID; for the same entity
			// both reads give the same location.
			if (v.getLocation().equals(DefendTheVillager.villager.getLocation())) {
				// The health is read while the event is handled, before this hit's damage is
				// subtracted, so the label trails by one hit.
				DefendTheVillager.villager.setCustomName(ChatColor.RED+""+DefendTheVillager.villager.getHealth()+ChatColor.GOLD+"  Villager");
				DefendTheVillager.villager.setCustomNameVisible(true);
			}
		}
	}
	
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onEntityDamage(EntityDamageByEntityEvent e) {
		// The branches test entity and damager types in order and only the first match runs, so an
		// arrow hitting a villager is handled by the Projectile branch below.
		if (e.getEntity() instanceof Villager && e.getDamager() instanceof Player && DefendTheVillager.villager != null) {
			Villager v = (Villager) e.getEntity();
			if (v.getUniqueId().equals(DefendTheVillager.villager.getUniqueId())) {
				Player p = (Player) e.getDamager();
				// Defenders cannot melee the villager they protect.
				if (DefendTheVillager.defendPlayers.contains(p.getName())) {
					e.setCancelled(true);
				}
			}
		}
		else if (e.getEntity() instanceof Villager && e.getDamager() instanceof Projectile && DefendTheVillager.villager != null) {
			Villager v = (Villager) e.getEntity();
			if (v.getUniqueId().equals(DefendTheVillager.villager.getUniqueId())) {
				Projectile proj = (Projectile) e.getDamager();
				// Hits from shooters that are not players stand.
				if (proj.getShooter() instanceof Player) {
					Player p = (Player) proj.getShooter();
					if (DefendTheVillager.defendPlayers.contains(p.getName())) {
						e.setCancelled(true);
					}
				}
			}
			if (e.getEntity() instanceof Villager && e.getDamager() instanceof Arrow) {
				Arrow arrow = (Arrow) e.getDamager();
				// A shooterless arrow returns here and the hit is not cancelled.
				if (arrow.getShooter() == null)
					return;
				if (arrow.getShooter() instanceof Player) {
					Player p = (Player) arrow.getShooter();
					if (DefendTheVillager.defendPlayers.contains(p.getName())) {
						e.setCancelled(true);
					}
				}
				// Arrows fired by any villager are cancelled, whichever villager they hit.
				if (arrow.getShooter().getType() == EntityType.VILLAGER) {
					e.setCancelled(true);
				}
				// Logs the shooter's type name for every arrow that reaches this point, whether it
				// was cancelled or not.
				Bukkit.getLogger().info(arrow.getShooter().getType().getName());
			}
			if (e.getEntity() instanceof Villager && e.getDamager() instanceof Player) {
				Player p = (Player) e.getDamager();
				if (DefendTheVillager.defendPlayers.contains(p.getName())) {
					e.setCancelled(true);
				}
			}
		}
		else if (e.getEntity() instanceof Player && e.getDamager() instanceof Player) {
			Player p1 = (Player) e.getEntity();
			Player p2 = (Player) e.getDamager();
			if (DefendTheVillager.defendPlayers.contains(p1.getName()) && DefendTheVillager.defendPlayers.contains(p2.getName())) {
				e.setCancelled(true);
			}
			else if (DefendTheVillager.attackPlayers.contains(p1.getName()) && DefendTheVillager.attackPlayers.contains(p2.getName())) {
				e.setCancelled(true);
			}
			else if (DefendTheVillager.lobbyPlayers.contains(p1.getName()) && DefendTheVillager.lobbyPlayers.contains(p2.getName())) {
				e.setCancelled(true);
			}
		}
		else if (e.getEntity() instanceof Villager && e.getDamager() instanceof Player) {
			Player p = (Player) e.getDamager();
			if (DefendTheVillager.defendPlayers.contains(p.getName())) {
				e.setCancelled(true);
			}
		}
		else if (e.getEntity() instanceof Zombie && e.getDamager() instanceof Player) {
			Player p = (Player) e.getDamager();
			if (DefendTheVillager.attackPlayers.contains(p.getName())) {
				e.setCancelled(true);
			}
		}
		else if (e.getEntity() instanceof Villager && e.getDamager() instanceof Arrow) {
			Arrow arrow = (Arrow) e.getDamager();
			if (arrow.getShooter() == null)
				return;
			if (arrow.getShooter() instanceof Player) {
				Player p = (Player) arrow.getShooter();
				if (DefendTheVillager.defendPlayers.contains(p.getName())) {
					e.setCancelled(true);
				}
			}
			
			if (arrow.getShooter().getType() == EntityType.VILLAGER) {
				e.setCancelled(true);
			}
			Bukkit.getLogger().info(arrow.getShooter().getType().getName());
		}
		
		else if (e.getEntity() instanceof Zombie && e.getDamager() instanceof Arrow) {
			Arrow arrow = (Arrow) e.getDamager();
			if (arrow.getShooter() instanceof Player) {
				Player p = (Player) arrow.getShooter();
				if (DefendTheVillager.attackPlayers.contains(p.getName())) {
					e.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler
	public void onEnityTarget(EntityTargetEvent e) {
		// Rebuilt on every targeting event, so the check always follows the current npcZombies
		// contents.
		ArrayList<UUID> zombies = new ArrayList<>();
		for(NPCHandler npc : DefendTheVillager.npcZombies) {
			zombies.add(npc.getEntity().getUniqueId());
		}
		
		if (zombies.contains(e.getEntity().getUniqueId())) {
			// A tracked zombie may target only players who are not attackers.
			if (e.getTarget() instanceof Player) {
				Player p = (Player) e.getTarget();
				if (DefendTheVillager.attackPlayers.contains(p.getName())) {
					e.setCancelled(true);
				}
			}
			else {
				// Any target that is not a player is cancelled, including a null target, which
				// fails the instanceof test.
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void onDeath(EntityDeathEvent e) {
		if (e.getEntityType() == EntityType.VILLAGER && DefendTheVillager.villager != null) {
			Villager v = (Villager) e.getEntity();
			if (v.getUniqueId().equals(DefendTheVillager.villager.getUniqueId())) {
				dtv.endGame();
			}
		}
		else if (e.getEntityType() == EntityType.PLAYER) {
			Player p = (Player) e.getEntity();
			// Players in any game list drop nothing; everyone else keeps normal drops.
			if (DefendTheVillager.defendPlayers.contains(p.getName())) {
				e.getDrops().clear();
			}
			else if (DefendTheVillager.attackPlayers.contains(p.getName())) {
				e.getDrops().clear();
			}
			else if (DefendTheVillager.lobbyPlayers.contains(p.getName())) {
				e.getDrops().clear();
			}
		}
	}
	
	@EventHandler
	public void onRespawn(final PlayerRespawnEvent e) {
		
		// Delayed 10 ticks, so the teleport and kit happen after the player has respawned rather
		// than during the event.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(dtv, new Runnable() {
			public void run() {
				Player p = e.getPlayer();
				
				if (DefendTheVillager.defendPlayers.contains(p.getName())) {
					p.teleport(cp.getLocation("Arena.DefenderSpawn"));
					dtv.equipPlayer(p, "defender");
					// Resistance lasts 100 ticks, about five seconds, at amplifier 5, which blocks
					// damage entirely.
					p.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 100, 5));
				}
				
				else if (DefendTheVillager.attackPlayers.contains(p.getName())) {
					p.teleport(cp.getLocation("Arena.AttackerSpawn"));
					dtv.equipPlayer(p, "attacker");
					p.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 100, 5));
				}
				
				else if (DefendTheVillager.lobbyPlayers.contains(p.getName())) {
					// Lobby players are sent back to the lobby but get no kit.
					p.teleport(cp.getLocation("Arena.Lobby"));
					p.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 100, 5));
				}
			}
		}, 10L);
	}
	

}
