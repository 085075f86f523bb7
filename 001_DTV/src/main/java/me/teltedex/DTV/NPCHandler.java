/*
 * Drives one villager or zombie as a game NPC: the constructor picks a target and starts a
 * repeating task that walks the entity toward it through the server's internal v1_5_R2
 * pathfinding. Villagers hunt zombie NPCs and then attackers, while zombies hunt villager NPCs,
 * then living defenders, then the protected villager. The task chooses a new target when the
 * current one is dead or missing. It stops itself, and removes this handler from both static NPC
 * lists, when the entity dies or a tick throws.
 */
package me.teltedex.DTV;

import net.minecraft.server.v1_5_R2.EntityCreature;
import net.minecraft.server.v1_5_R2.Navigation;
import net.minecraft.server.v1_5_R2.PathEntity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_5_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftVillager;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftZombie;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.util.Vector;

public class NPCHandler {
	/**
	 * Scheduler task id set by start(); cancel() uses it to stop the loop.
	 */
	private int id;
	private Entity e;
	/**
	 * Stays null if nothing is in range, and is kept until it dies.
	 */
	private Entity target;
	/**
	 * Distance moved on each of the X and Z axes by the fallback step.
	 */
	private float speed = 4;
	private DefendTheVillager dtv;
	private ConfigParser cp;

	public NPCHandler(DefendTheVillager dtv, Entity e) {
		this.dtv = dtv;
		this.e = e;
		cp = new ConfigParser(dtv);
		// The target is chosen before the loop starts, so the first tick already has one if
		// anything is in range.
		newTarget();
		start();
	}

	/**
	 * Removing the handler from a list that does not hold it changes nothing, so it is removed
	 * from both lists without checking its type.
	 */
	protected void cancel() {
		Bukkit.getScheduler().cancelTask(id);
		DefendTheVillager.npcVillagers.remove(this);
		DefendTheVillager.npcZombies.remove(this);
	}

	public Entity getEntity() {
		return e;
	}

	public Entity getTarget() {
		return target;
	}

	public float speed() {
		return speed;
	}

	@SuppressWarnings("deprecation")
	public void newTarget() {
		if(e instanceof Villager) {
			boolean foundTarget = false;
			for(NPCHandler npc : DefendTheVillager.npcZombies) {
				if(npc.getEntity().getLocation().distance(e.getLocation()) < 30) {
					target = npc.getEntity();
					foundTarget = true;
					break;
				}
			}
			if(foundTarget == false) {
				for(String s : DefendTheVillager.attackPlayers) {
					if(Bukkit.getServer().getPlayer(s).getLocation().distance(e.getLocation()) < 20) {
						target = Bukkit.getServer().getPlayer(s);
						foundTarget = true;
						break;
					}
				}
			}
		} else if(e instanceof Zombie) {
			boolean foundTarget = false;
			for(NPCHandler npc : DefendTheVillager.npcVillagers) {
				if(npc.getEntity().getLocation().distance(e.getLocation()) < 20) {
					target = npc.getEntity();
					foundTarget = true;
					break;
				}
			}
			if(foundTarget == false) {
				for(String s : DefendTheVillager.defendPlayers) {
					if(Bukkit.getServer().getPlayer(s).getLocation().distance(e.getLocation()) < 20 && !Bukkit.getServer().getPlayer(s).isDead()) {
						target = Bukkit.getServer().getPlayer(s);
						foundTarget = true;
						break;
					}
				}
			}
			if(!foundTarget && DefendTheVillager.villager != null) {
				target = DefendTheVillager.villager;
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void start() {
		// First run after 1 tick, then every 15 ticks.
		id = Bukkit.getScheduler().scheduleSyncRepeatingTask(dtv, new Runnable() {
			public void run() {
				try {
					if(!e.isDead()) {
						if(target != null && !target.isDead()) {
							if(e instanceof Villager) {
								Villager v = (Villager)e;
								EntityCreature ec = ((CraftVillager) v).getHandle();
								Block to = target.getLocation().getBlock();
								// Asks the world for a path to the target's block within a 16.0
								// search range, then hands that path to the entity's navigation at
								// speed 0.3.
								PathEntity pf = ((CraftWorld) to.getWorld()).getHandle().a(ec, to.getX(), to.getY(), to.getZ(), 16.0F, true, false, false, true);

								Navigation nav = ec.getNavigation();
								nav.a(pf, 0.3F);
								if(v.getHealth() <= 0) {
									cancel();
								}
							} else if(e instanceof Zombie) {
								EntityCreature ec = ((CraftZombie) e).getHandle();
								Block to = target.getLocation().getBlock();
								PathEntity pf = ((CraftWorld) to.getWorld()).getHandle().a(ec, to.getX(), to.getY(), to.getZ(), 16.0F, true, false, false, true);
								
								Navigation nav = ec.getNavigation();
								Boolean moved = nav.a(pf, 0.3F);
								
								((Zombie) e).setTarget((LivingEntity) target);
								if(moved == false) {
									if(target.getLocation().distance(e.getLocation()) > 20) {
										newTarget();
									}
									// No path found: step a fixed distance towards the target instead
									Location l = target.getLocation();
									World w = e.getWorld();
									double pX = l.getX();
									double pZ = l.getZ();
									Location loc = e.getLocation();
									double eX = loc.getX();
									double eY = loc.getY();
									double eZ = loc.getZ();
									// Steps speed blocks toward the target on X and on Z. For
									// example, a zombie at x=10,z=10 with a target at x=2,z=15
									// gets movX=6 (8 is not below 0) and movZ=14 (-5 is below 0).
									double movX = eX - speed;
									double movY = eY;
									double movZ = eZ - speed;
									if(eX - pX < 0) {
										movX = eX + speed;
									}
									if(eZ - pZ < 0) {
										movZ = eZ + speed;
									}
									// The (int) casts truncate toward zero, so -3.5 becomes -3 for
									// the block check. The destination is raised by one block in
									// both branches.
									if(!w.getBlockAt((int)movX, (int)movY, (int)movZ).isEmpty()) {
										movY = movY + 1;
										ec.getNavigation().a(ec.getNavigation().a(movX, movY, movZ), 0.3F);
									} else {
										movY = movY + 1;
										PathEntity pe1 = ec.getNavigation().a(movX, movY, movZ);
										ec.getNavigation().a(pe1, 0.3F);
									}
								}
							}
						} else {
							newTarget();
						}
					} else {
						cancel();
					}
				} catch(Exception e) {
					e.printStackTrace();
					cancel();
				}
			}
		}, 1L, 15L);
	}

	/**
	 * Returns loc1 minus loc2, the vector from loc2 to loc1. For example, (5,0,3) and (2,0,1) give
	 * (3,0,2).
	 */
	public Vector getVector(Location loc1, Location loc2) {
		return new Vector(loc1.getX() - loc2.getX(), loc1.getY() - loc2.getY(), loc1.getZ() - loc2.getZ());
	}

	/**
	 * Inner class, so an instance needs an enclosing NPCHandler. It returns null when the path
	 * call throws anything.
	 */
	public class CreatePathToLocation {
		public PathEntity invoke(Navigation navigation, double x, double y, double z) {
			try {
				return navigation.a(x, y, z);
			} catch (Throwable e) {
			}
			return null;
		}
	}
}
