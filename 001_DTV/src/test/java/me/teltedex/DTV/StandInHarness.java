/*
 * Gives each test a new CraftServer with a temporary data folder, loads the plugin from
 * target/classes and from the code source holding InventoryStringDeSerializer, enables it, and
 * disables it after the test. Helpers send player actions, read the server's output lines, reload
 * the config from DTV/config.yml on disk, read the plugin's public static fields by reflection and
 * count world entities. arena() and startGame() build the usual setup, and the check methods hold
 * assertions that the subclasses run. restart() keeps the same folder but builds a new server, so
 * saved config survives while players, ops and entities do not.
 */
package me.teltedex.DTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_5_R2.CraftServer;
import org.bukkit.craftbukkit.v1_5_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Loads the part from its plugin.yml into the stand-in server, as the server does (its own classes
 * first, then what it borrows from 001), and drives it as an admin and players. The tests of all three
 * parts build on it; the check methods hold the checks that two or three parts share.
 */
public abstract class StandInHarness {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so config never carries
	 * from one test to the next, only from one restart to the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected CraftServer server;
	protected JavaPlugin plugin;

	@Before
	public void start() throws Exception {
		// A fresh server each time, so restart() drops every player, op flag and entity.
		server = new CraftServer(null);
		plugin = server.loadPlugin(folder.getRoot(), new File("target/classes").toURI().toURL(),
				InventoryStringDeSerializer.class.getProtectionDomain().getCodeSource().getLocation());
		server.enable();
	}

	@After
	public void stop() {
		// The plugin's disable runs here too, which ends any game or lobby left over from the
		// test.
		server.disable();
	}

	protected void restart() throws Exception {
		stop();
		start();
	}

	protected void printed(String line) {
		// printed needs a line equal to the whole text, because List.contains compares with
		// equals; the failure message lists everything printed.
		assertTrue(line + " not in " + server.output, server.output.contains(line));
	}

	/**
	 * Unlike printed, this matches any substring of any line.
	 */
	protected boolean mentions(String part) {
		for (String line : server.output) if (line.contains(part)) return true;
		return false;
	}

	protected FileConfiguration savedConfig() throws Exception {
		// Reading the file instead of plugin.getConfig() means only values that were actually
		// saved count.
		FileConfiguration config = new FileConfiguration();
		config.load(new File(folder.getRoot(), "DTV/config.yml"));
		return config;
	}

	protected Object field(String name) throws Exception {
		// Only public static fields are found; the null instance argument would fail on an
		// instance field.
		return plugin.getClass().getField(name).get(null);
	}

	protected long count(EntityType type) {
		// The world's entity list also holds players, so filtering by type keeps them out of
		// zombie and villager counts.
		return ((CraftWorld) server.getWorld("world")).entities.stream().filter(e -> e.getType() == type).count();
	}

	protected String id(Object entity) {
		// Entities are referred to by their id as a string, the same form the server methods take
		// in place of a player name.
		return String.valueOf(((CraftEntity) entity).getEntityId());
	}

	protected void spawnAt(String command, double x) {
		// Every spawn is set at y 64 and z 100, so the arena lies along x.
		server.teleport("Admin", x, 64, 100);
		server.command("Admin", command);
	}

	// An op sets the six spawns on a line and enables the game.
	protected void arena() {
		// Admin is made an op and joins only once, so arena() can follow tests that have already
		// set that up.
		if (server.getPlayer("Admin") == null) {
			server.op("Admin");
			server.join("Admin");
		}
		spawnAt("/dtvsetLobbySpawn", 0);
		spawnAt("/dtvsetAttackerSpawn", 120);
		spawnAt("/dtvsetDefenderSpawn", 60);
		spawnAt("/dtvsetVillagerSpawn", 100);
		spawnAt("/dtvSetAttackerNPCSpawn", 110);
		spawnAt("/dtvSetDefenderNPCSpawn", 95);
		server.command("Admin", "/dtvEnable");
	}

	// Bob, with a diamond sword and a diamond helmet, and Carol join; the lobby time passes.
	protected void startGame() {
		arena();
		server.join("Bob");
		server.give("Bob", 276, 1);
		server.wear("Bob", 310, 0, 0, 0);
		server.command("Bob", "/dtvjoin");
		server.join("Carol");
		server.command("Carol", "/dtvjoin");
		// 1200 ticks is 60 seconds at the server's 20 ticks a second, which lets the lobby time
		// run out.
		server.tick(1200);
	}

	protected int health(String ref) {
		return ((LivingEntity) server.entity(ref)).getHealth();
	}

	// The first entity of that type that is not the villager the defenders guard.
	protected String npc(EntityType type) throws Exception {
		// Compared by reference with the villager field, so only the guarded villager is skipped.
		for (CraftEntity entity : ((CraftWorld) server.getWorld("world")).entities) {
			if (entity.getType() == type && entity != field("villager")) return id(entity);
		}
		return null;
	}

	/**
	 * Replaces the plugin's private rand field on this instance; calls made before this use the
	 * real generator.
	 */
	protected void setRandom(int always) throws Exception {
		java.lang.reflect.Field rand = plugin.getClass().getDeclaredField("rand");
		rand.setAccessible(true);
		rand.set(plugin, new Random() {
			private static final long serialVersionUID = 1L;

			@Override
			public int nextInt(int bound) {
				// The remainder stays in [0, bound) for a non-negative always: setRandom(12) with
				// bound 5 returns 2, and with bound 20 returns 12.
				return always % bound;
			}
		});
	}

	protected void checkJoiningSavesLocationAndInventoryAndSendsThePlayerToTheLobby() throws Exception {
		server.join("Bob");
		server.command("Bob", "/dtvjoin");
		// Before any arena is enabled, joining is refused.
		printed("Bob <- DefendTheVillager has not been enabled yet! Contact an administrator!");
		arena();
		server.teleport("Bob", 7, 64, 7);
		server.give("Bob", 276, 1);
		server.wear("Bob", 310, 0, 0, 0);
		server.command("Bob", "/dtvjoin");
		printed("[broadcast] [DTV] Defend The Villager Lobby has stared! Type /dtvJoin!");
		assertEquals(7, savedConfig().getDouble("PlayerLoc.Bob.x"), 0);
		// Slot 0 is written as "id:amount:durability;", the format InventoryStringDeSerializer
		// uses.
		assertTrue(savedConfig().getString("Inv.Bob").startsWith("276:1:0;"));
		CraftPlayer bob = server.player("Bob");
		assertNull(bob.getInventory().getContents()[0]);
		assertEquals(0, bob.getLocation().getX(), 0);
		// A second /dtvjoin from the lobby must not save the lobby position over x 7 or add Bob to
		// lobbyPlayers twice.
		server.command("Bob", "/dtvjoin");
		assertEquals(7, savedConfig().getDouble("PlayerLoc.Bob.x"), 0);
		assertTrue(savedConfig().getString("Inv.Bob").startsWith("276:1:0;"));
		assertEquals(1, ((List<?>) field("lobbyPlayers")).size());
	}

	protected void checkLeavingGivesBackLocationAndInventory() {
		startGame();
		server.command("Bob", "/dtvLeave");
		printed("Bob <- You have left!");
		CraftPlayer bob = server.player("Bob");
		// z 0 is where Bob stood before joining, not the lobby's z 100.
		assertEquals(0, bob.getLocation().getZ(), 0);
		assertEquals(276, bob.getInventory().getContents()[0].getTypeId());
		assertEquals(310, bob.getInventory().getArmorContents()[0].getTypeId());
		// Once Bob has left, a second leave is refused.
		server.command("Bob", "/dtvLeave");
		printed("Bob <- You are not in a game!");
	}

	protected void checkALobbyOfOneEndsAndReturnsThePlayer() {
		arena();
		server.join("Bob");
		server.teleport("Bob", 7, 64, 7);
		server.give("Bob", 276, 1);
		server.command("Bob", "/dtvjoin");
		server.tick(1200);
		printed("[broadcast] [DTV] Not Enough Players! Stopping the Lobby!");
		// With only one player the lobby closes, and Bob gets back his x 7 and his sword.
		assertEquals(7, server.player("Bob").getLocation().getX(), 0);
		assertEquals(276, server.player("Bob").getInventory().getContents()[0].getTypeId());
	}

	protected void checkTheLobbyEndsInAGameWithTeams() {
		startGame();
		printed("Bob <- You are attacking!");
		printed("Carol <- You are defending!");
		// Attackers go to x 120 and defenders to x 60, the spawns set in arena(); the villager
		// appears at x 100 with 20 health.
		assertEquals(120, server.player("Bob").getLocation().getX(), 0);
		assertEquals(60, server.player("Carol").getLocation().getX(), 0);
		server.list();
		assertTrue(mentions("at world 100.0,64.0,100.0 named \"20  Villager\" health 20"));
		server.join("Dave");
		// Joining while a game runs is refused.
		server.command("Dave", "/dtvjoin");
		printed("Dave <- There is already a game in progress!");
	}

	// Kits from the config and NPCs at their spawns, in the parts that have them.
	protected void checkTheGameStartsWithKitsAndNpcs() throws Exception {
		checkTheLobbyEndsInAGameWithTeams();
		assertEquals(272, server.player("Bob").getInventory().getContents()[0].getTypeId());
		assertEquals(306, server.player("Carol").getInventory().getArmorContents()[0].getTypeId());
		// Six villagers are the five NPC villagers plus the guarded one.
		assertEquals(5, ((List<?>) field("npcZombies")).size());
		assertEquals(5, count(EntityType.ZOMBIE));
		assertEquals(6, count(EntityType.VILLAGER));
	}

	protected void checkTheRoundTimerEndsTheGameAndANewLobbyOpens() throws Exception {
		// The round time is saved before the game starts, so 100 ticks, 5 seconds at 20 ticks a
		// second, end the round.
		plugin.getConfig().set("RoundTime", 5);
		plugin.saveConfig();
		startGame();
		server.tick(100);
		// The lobby broadcast appears twice: once for the first lobby and once for the lobby
		// opened when the game ends.
		assertEquals(2, Collections.frequency(server.output, "[broadcast] [DTV] Defend The Villager Lobby has stared! Type /dtvJoin!"));
		CraftPlayer bob = server.player("Bob");
		assertEquals(0, bob.getLocation().getX(), 0);
		assertEquals(276, bob.getInventory().getContents()[0].getTypeId());
		assertEquals(310, bob.getInventory().getArmorContents()[0].getTypeId());
		assertEquals(0, count(EntityType.ZOMBIE));
		assertEquals(0, count(EntityType.VILLAGER));
		assertTrue(((List<?>) field("attackPlayers")).isEmpty());
		assertTrue(((List<?>) field("lobbyPlayers")).isEmpty());
	}

	protected void checkLeftAloneTheZombieNpcsKillTheVillagerNpcsAndThenTheVillager() throws Exception {
		setRandom(0);
		startGame();
		server.tick(200);
		List<?> npcVillagers = (List<?>) field("npcVillagers");
		// Fewer than 5 NPC villagers are left, and the world count is the list plus the guarded
		// villager, so dead NPC villagers are removed from the list.
		assertTrue(npcVillagers.size() < 5);
		assertEquals(npcVillagers.size() + 1, count(EntityType.VILLAGER));
		server.tick(1000);
		// After 1000 more ticks the zombies have killed the guarded villager, and that ends the
		// game.
		assertTrue(((CraftEntity) field("villager")).isDead());
		assertFalse((Boolean) field("gameInProgress"));
	}

	protected void checkPlayersHurtOnlyTheOtherTeam() {
		arena();
		for (String name : new String[] {"Bob", "Carol", "Eve", "Dave"}) {
			server.join(name);
			server.command(name, "/dtvjoin");
		}
		// Hits during the lobby do no damage.
		server.hit("Bob", "Carol");
		assertEquals(20, health("Carol"));
		server.tick(1200);
		// In the game Bob and Eve, and Carol and Dave, are teammates, so these hits do nothing.
		server.hit("Bob", "Eve");
		server.hit("Carol", "Dave");
		assertEquals(20, health("Eve"));
		assertEquals(20, health("Dave"));
		server.hit("Bob", "Carol");
		server.shoot("Dave", "Eve");
		// Across teams the damage lands: Bob's hit takes Carol from 20 to 19, and Dave's arrow
		// takes Eve from 20 to 18.
		assertEquals(19, health("Carol"));
		assertEquals(18, health("Eve"));
	}

	// The label is set before the damage is taken, so it shows the health from before the last hit.
	protected void checkDefendersSpareTheVillagerWhoseLabelFollowsItsHealth() throws Exception {
		startGame();
		String villager = id(field("villager"));
		// Carol defends, so neither her hit nor her arrow hurts the villager; Bob attacks, and two
		// hits take it from 20 to 18.
		server.hit("Carol", villager);
		server.shoot("Carol", villager);
		assertEquals(20, health(villager));
		server.hit("Bob", villager);
		server.hit("Bob", villager);
		assertEquals(18, health(villager));
		server.list();
		assertTrue(mentions("named \"19  Villager\" health 18"));
	}

	protected void checkAttackersSpareZombiesAndVillagerArrowsSpareVillagers() throws Exception {
		startGame();
		String villager = id(field("villager"));
		String zombie = npc(EntityType.ZOMBIE);
		String villagerNpc = npc(EntityType.VILLAGER);
		// Arrows from the villager and from an NPC villager leave the other unharmed.
		server.shoot(villagerNpc, villager);
		server.shoot(villager, villagerNpc);
		assertEquals(20, health(villager));
		assertEquals(10, health(villagerNpc));
		// Bob attacks, so his hit and his arrow leave the zombie at 10, while Carol's hit takes it
		// to 9.
		server.hit("Bob", zombie);
		server.shoot("Bob", zombie);
		assertEquals(10, health(zombie));
		server.hit("Carol", zombie);
		assertEquals(9, health(zombie));
	}

	protected void checkNpcZombiesMayTargetDefendersOnly() throws Exception {
		startGame();
		String zombie = npc(EntityType.ZOMBIE);
		String villager = id(field("villager"));
		server.target(zombie, "Carol");
		server.target(zombie, "Bob");
		server.target(zombie, villager);
		printed("ZOMBIE " + zombie + " targets Carol");
		printed("ZOMBIE " + zombie + " may not target Bob");
		printed("ZOMBIE " + zombie + " may not target VILLAGER " + villager);
	}

	protected void checkPlayersInAGameDropNothingAndRespawnAtTheirSpawn() {
		startGame();
		// Carol is in the game, so the item she carries is not dropped; Admin is not, so his drop
		// is printed.
		server.give("Carol", 1, 1);
		server.kill("Carol");
		assertFalse(mentions("Carol dropped"));
		server.tick(10);
		// 10 ticks after dying, Carol is back at the defender spawn, x 60.
		assertEquals(60, server.player("Carol").getLocation().getX(), 0);
		server.give("Admin", 1, 1);
		server.kill("Admin");
		printed("Admin dropped [1x1]");
	}

	protected void checkALobbyPlayerRespawnsInTheLobby() {
		arena();
		server.join("Bob");
		server.command("Bob", "/dtvjoin");
		server.kill("Bob");
		server.tick(10);
		// z 100 is the lobby spawn.
		assertEquals(100, server.player("Bob").getLocation().getZ(), 0);
	}

	protected void checkDisablingEndsTheGameAndCancelsEveryTask() throws Exception {
		startGame();
		server.disable();
		printed("[INFO] [DTV] Defend The Villager Has Been Disabled!");
		// Disabling during a game returns Bob to x 0, where he stood before joining.
		assertEquals(0, server.player("Bob").getLocation().getX(), 0);
		int printedSoFar = server.output.size();
		// If any scheduled task survived the disable, 7000 ticks would print something.
		server.tick(7000);
		assertEquals(printedSoFar, server.output.size());
		assertEquals(0, count(EntityType.VILLAGER));
		// A player waiting in the lobby gets their place and inventory back too.
		restart();
		// No arena() here: the spawns saved during startGame are still on disk in the same folder,
		// so the restarted plugin is already enabled.
		server.join("Bob");
		server.teleport("Bob", 7, 64, 7);
		server.give("Bob", 276, 1);
		server.command("Bob", "/dtvjoin");
		server.disable();
		assertEquals(7, server.player("Bob").getLocation().getX(), 0);
		assertEquals(276, server.player("Bob").getInventory().getContents()[0].getTypeId());
	}

	// In the parts with no quit handling, players who left the server stay listed and are passed over.
	protected void checkPlayersWhoLeftTheServerArePassedOverWhenTheGameStartsAndEnds() throws Exception {
		plugin.getConfig().set("RoundTime", 5);
		plugin.saveConfig();
		arena();
		for (String name : new String[] {"Bob", "Carol", "Dave"}) {
			server.join(name);
			server.command(name, "/dtvjoin");
		}
		// Dave leaves while in the lobby, and Bob leaves during the game; both must be skipped
		// when the game starts and ends.
		server.quit("Dave");
		server.tick(1200);
		printed("Carol <- You are defending!");
		server.quit("Bob");
		server.tick(100);
		// The 100 ticks end the 5-second round, returning Carol to x 0 and emptying defendPlayers.
		assertEquals(0, server.player("Carol").getLocation().getX(), 0);
		assertTrue(((List<?>) field("defendPlayers")).isEmpty());
	}
}
