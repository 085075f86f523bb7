/*
 * Enforces game rules through Bukkit events, reading the static team lists and the villager from
 * DefendTheVillager. Damage to the game villager refreshes its health tag, defenders cannot hurt
 * it by hand or by projectile, and players on the same team, or both in the lobby, cannot hurt
 * each other. The villager's death ends the game through endGame, listed players drop nothing when
 * they die, and respawning players are sent back to their team's spawn or the lobby.
 */
package me.teltedex.DTV;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class Listeners implements Listener {

	DefendTheVillager dtv;
	ConfigParser cp;

	public Listeners(DefendTheVillager dtv) {

		this.dtv = dtv;
		// A separate ConfigParser over the same plugin, so it reads the same config that the
		// commands write.
		cp = new ConfigParser(dtv);

	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void onDamage(EntityDamageEvent e){
		
		if(e.getEntity() instanceof Villager && DefendTheVillager.villager != null){
			
			Villager v = (Villager) e.getEntity();
			
			// The game villager is matched here by equal location, whereas the other handlers
			// match it by UUID.
			if(v.getLocation().equals(DefendTheVillager.villager.getLocation())){
				
				// The event fires before the damage is applied, so the tag shows the health from
				// before this hit.
				DefendTheVillager.villager.setCustomName(ChatColor.RED + "" + DefendTheVillager.villager.getHealth() + ChatColor.GOLD + "  Villager");
                DefendTheVillager.villager.setCustomNameVisible(true);
				
			}
			
		}
		
	}

	@EventHandler
	public void onEntityDamage(EntityDamageByEntityEvent e) {

		// Only the tracked villager is protected, and only from defenders; attackers and mobs
		// damage it normally.
		if (e.getEntity() instanceof Villager && e.getDamager() instanceof Player && DefendTheVillager.villager != null) {

			Villager v = (Villager) e.getEntity();

			if (v.getUniqueId().equals(DefendTheVillager.villager.getUniqueId())){

				Player p = (Player) e.getDamager();

				if (DefendTheVillager.defendPlayers.contains(p.getName())){

					e.setCancelled(true);

				}

			}
			
		}else if(e.getEntity() instanceof Villager && e.getDamager() instanceof Projectile && DefendTheVillager.villager != null){
			
			Villager v = (Villager) e.getEntity();

			if (v.getUniqueId().equals(DefendTheVillager.villager.getUniqueId())){

				Projectile proj = (Projectile) e.getDamager();
				
				// Projectiles whose shooter is not a player are left alone.
				if(proj.getShooter() instanceof Player){
				
				Player p = (Player) proj.getShooter();

				if (DefendTheVillager.defendPlayers.contains(p.getName())){

					e.setCancelled(true);

				}
				
				} 

			}
			
		
		}else if(e.getEntity() instanceof Player && e.getDamager() instanceof Player){
		
		Player p1 = (Player) e.getEntity();
		Player p2 = (Player) e.getDamager();
		
		// Damage is cancelled when both players are defenders, both attackers or both in the
		// lobby; a mixed pair, or anyone outside the lists, fights normally.
		if (DefendTheVillager.defendPlayers.contains(p1.getName()) && DefendTheVillager.defendPlayers.contains(p2.getName())){

			e.setCancelled(true);

		}else if(DefendTheVillager.attackPlayers.contains(p1.getName()) && DefendTheVillager.attackPlayers.contains(p2.getName())){
			
			e.setCancelled(true);
			
		}else if(DefendTheVillager.lobbyPlayers.contains(p1.getName()) && DefendTheVillager.lobbyPlayers.contains(p2.getName())){
			
			e.setCancelled(true);
			
		} 

	   }

    }

	@EventHandler
	public void onDeath(EntityDeathEvent e){
		
		if(e.getEntityType() == EntityType.VILLAGER){
			
			Villager v = (Villager) e.getEntity();
			
			// The UUID check keeps other villagers dying from ending the game.
			if(DefendTheVillager.villager != null && v.getUniqueId().equals(DefendTheVillager.villager.getUniqueId())){
				
				dtv.endGame();
				
			}
			
		}else if(e.getEntityType() == EntityType.PLAYER){
			
			Player p = (Player) e.getEntity();
			
			if(DefendTheVillager.defendPlayers.contains(p.getName())){
				
				// Clearing the drops leaves no items on the ground; these players get their saved
				// inventory back from the config when they leave or the game ends.
				e.getDrops().clear();
				
				
			}else if(DefendTheVillager.attackPlayers.contains(p.getName())){
				
				e.getDrops().clear();
				
			}else if(DefendTheVillager.lobbyPlayers.contains(p.getName())){
				
				e.getDrops().clear();
				
			}
			
		}
		
	}

	@EventHandler
	public void onRespawn(final PlayerRespawnEvent e) {
		
		// The teleport is delayed 10 ticks because this event fires before the respawn location is
		// applied, so an immediate teleport would be overridden; the lists are checked again when
		// the task runs.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(dtv, new Runnable() {
			
			public void run() {
				
				Player p = e.getPlayer();
				
				if(DefendTheVillager.defendPlayers.contains(p.getName())){
					
					p.teleport(cp.getLocation("Arena.DefenderSpawn"));
					
				}else if(DefendTheVillager.attackPlayers.contains(p.getName())){
					
					p.teleport(cp.getLocation("Arena.AttackerSpawn"));
					
				}else if(DefendTheVillager.lobbyPlayers.contains(p.getName())){
					
					p.teleport(cp.getLocation("Arena.Lobby"));
					
				}
				
			}
			
		}, 10);
		
	}
	
}
