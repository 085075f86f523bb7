/*
 * Drives one villager or zombie toward a target with a repeating scheduler task that calls the
 * server's pathfinding directly. Construction picks a target from the shared lists on
 * DefendTheVillager and starts the task. Each run retargets when the target is missing or dead and
 * paths villagers toward it; for zombies it falls back to a manual four-block step when no path is
 * followed. The task stops through cancel, which also removes the handler from both NPC lists,
 * when the entity dies or an exception escapes a run.
 */
package me.teltedex.DTV;

import net.minecraft.server.v1_5_R2.EntityCreature;
import net.minecraft.server.v1_5_R2.Navigation;
import net.minecraft.server.v1_5_R2.PathEntity;
import net.minecraft.server.v1_5_R2.PathPoint;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_5_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftCreature;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftVillager;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftZombie;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.util.Vector;

public class NPCHandler {

	/**
	 * Scheduler task id set by start, needed by cancel.
	 */
	private int	id;
	private Entity e;
	private Entity target;
	/**
	 * Per-axis block offset for the zombie's fallback step, not a navigation speed; paths use
	 * 0.3F.
	 */
	private float speed = 4.0F;
	private DefendTheVillager dtv;
	private ConfigParser cp;
	
	/**
	 * The target is chosen before the task starts, so the first run can move at once instead of
	 * spending itself on retargeting.
	 */
	@SuppressWarnings("static-access")
	public NPCHandler(DefendTheVillager dtv, Entity e) {
		this.dtv = dtv;
		this.e = e;
		cp = new ConfigParser(dtv);
		newTarget(); // Finds a suitable target
		start();
	}

	/**
	 * Called from inside the task itself; removing the handler from a list that doesn't hold it
	 * leaves that list unchanged.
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

	/**
	 * Takes the first candidate in list order that is within range, not the nearest. Villagers
	 * look for a tracked zombie within 30 blocks, then an online attacker within 20. Zombies look
	 * for a tracked villager within 20, then a living online defender within 20, then the main
	 * villager. If nothing qualifies, the old target stays.
	 */
	public void newTarget() {
		if (e instanceof Villager) {
			boolean foundTarget = false;
			for (NPCHandler npc : DefendTheVillager.npcZombies) {
				// Location.distance throws when the two worlds differ; inside the task that
				// exception reaches the catch and cancels this handler.
				if (npc.getEntity().getLocation().distance(e.getLocation()) < 30) {
					target = npc.getEntity();
					foundTarget = true;
					break;
				}
			}
			
			if (!foundTarget) {
				for (String s : DefendTheVillager.attackPlayers) {
					// A listed player who is offline gives null from getPlayer and is skipped.
					if (Bukkit.getServer().getPlayer(s) != null && Bukkit.getServer().getPlayer(s).getLocation().distance(e.getLocation()) < 20) {
						target = Bukkit.getServer().getPlayer(s);
						foundTarget = true;
						break;
					}
				}
			}
		}
		else if (e instanceof Zombie) {
			boolean foundTarget = false;
			for (NPCHandler npc : DefendTheVillager.npcVillagers) {
				if (npc.getEntity().getLocation().distance(e.getLocation()) < 20) {
					target = npc.getEntity();
					foundTarget = true;
					break;
				}
			}
			
			if (!foundTarget) {
				for (String s : DefendTheVillager.defendPlayers) {
					if (Bukkit.getServer().getPlayer(s) != null && Bukkit.getServer().getPlayer(s).getLocation().distance(e.getLocation()) < 20 && !Bukkit.getServer().getPlayer(s).isDead()) {
						target = Bukkit.getServer().getPlayer(s);
						foundTarget = true;
						break;
					}
				}
			}
			
			if (!foundTarget && DefendTheVillager.villager != null) {
				target = DefendTheVillager.villager;
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void start() {
		// First run after 1 tick, then one run every 15 ticks.
		id = Bukkit.getScheduler().scheduleSyncRepeatingTask(dtv, new Runnable() {

			@Override
			public void run() {
				try {
					if (!e.isDead()) {
						// A missing or dead target only triggers retargeting; movement waits for
						// the next run.
						if (target == null || target.isDead()) {
							newTarget();
							return;
						} else if (e instanceof Villager) {
							Villager v = (Villager) e;
							EntityCreature ec = ((CraftVillager) v).getHandle();
							Block to = target.getLocation().getBlock();
							// Requests a path from the creature to the target's block, passing
							// 16F, and hands it to the navigation at 0.3F.
							PathEntity pf = ((CraftWorld) to.getWorld()).getHandle().a(ec, to.getX(), to.getY(), to.getZ(), 16F, true, false, false, true);
							Navigation nav = ec.getNavigation();
							nav.a(pf, 0.3F);
							
							// Checked after the path is set, so a villager at zero health still
							// gets one last path before the task ends.
							if (v.getHealth() <= 0) {
								cancel();
							}
							return;
						}  else if (e instanceof Zombie) {
							EntityCreature ec = ((CraftZombie) e).getHandle();
							Block to = target.getLocation().getBlock();
							PathEntity pf = ((CraftWorld) to.getWorld()).getHandle().a(ec, to.getX(), to.getY(), to.getZ(), 16F, true, false, false, true);
							Navigation nav =  ec.getNavigation();					
							// A false result means the path wasn't taken, which selects the manual
							// step below.
							Boolean moved = nav.a(pf, 0.3F);
							
							((Zombie)e).setTarget((LivingEntity)target);
							if (!moved) {
								
								// Beyond 20 blocks the zombie retargets, and the step below then
								// heads for the new target.
								if (target.getLocation().distance(e.getLocation()) > 20) {
									newTarget();
								}
								
								// No path found: step towards the target, climbing one block if the way is blocked
								Location l = target.getLocation();
								World w = e.getWorld();
								double pX = l.getX();
								double pZ = l.getZ();
								Location loc = e.getLocation();
								double eX = loc.getX();
								double eY = loc.getY();
								double eZ = loc.getZ();
								// With speed 4, a zombie at x=10 and a target at x=15 gives
								// 10-15<0, so movX=14; with the target at x=5 it gives movX=6. Z
								// follows the same rule, so each step is diagonal.
								double movX = eX - speed;
								double movY = eY;
								double movZ = eZ - speed;
								
								if (eX - pX < 0) {
									movX = eX + speed;
								}
								if (eZ - pZ < 0) {
									movZ	= eZ + speed;
								}
								// If the step block is solid and the one above is empty, the
								// zombie paths one block up; if both are solid, it doesn't move
								// this run.
								if (w.getBlockAt((int)movX, (int)movY, (int)movZ).isEmpty() == false) {
									if (w.getBlockAt((int)movX, (int)movY + 1, (int)movZ).isEmpty() == true) {
										PathEntity pe1 = ec.getNavigation().a(movX, movY += 1, movZ);
										ec.getNavigation().a(pe1, 0.3F);
										Bukkit.getLogger().info(ec.getBukkitEntity().getLocation().distance(new Location(ec.getBukkitEntity().getWorld(), movX, movY += 1, movZ)) + "     1111");
									}
								} else {
									// An empty step block also gets a path to the point one block
									// above it.
									ec.getNavigation().a(ec.getNavigation().a(movX, movY += 1, movZ), 0.3F);
								}
							}
						} 
					}else {
						cancel();
					}
				}catch (Exception e) {
					e.printStackTrace();
					cancel();
				}
			}
		}, 1L, 15L);
	}

	/**
	 * Computes loc1 minus loc2, which points from loc2 to loc1; for example (5,0,2) and (1,0,0)
	 * give (4,0,2).
	 */
	public Vector getVector(Location loc1, Location loc2) {
		return new Vector(loc1.getX() - loc2.getX(), loc1.getY() - loc2.getY(), loc1.getZ() - loc2.getZ());
	}

	/**
	 * Wraps navigation.a(x, y, z) and turns any Throwable into a null result.
	 */
	public class CreatePathToLocation
	{
		public PathEntity invoke(Navigation navigation, double x, double y, double z)
		{
			try{
				return navigation.a(x, y, z);
			}
			catch (Throwable e) {}
			return null;
		}
	}

	/**
	 * Gives the creature a one-point path directly, without pathfinding; the cast requires a
	 * creature entity.
	 */
	private void creatureMoveTo(org.bukkit.entity.Entity entity, int x, int y, int z) {
		((CraftCreature)entity).getHandle().setPathEntity(new PathEntity(new PathPoint[] { new PathPoint(x, y, z) }));
	}

}
