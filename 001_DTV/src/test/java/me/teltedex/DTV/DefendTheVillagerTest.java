package me.teltedex.DTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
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
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** Loads 001 from its plugin.yml into the stand-in server, as the server does, and drives it as an admin and players. */
public class DefendTheVillagerTest {
	private static HttpServer updateHost;
	private static volatile String latest = "1.5.1_B4";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private CraftServer server;
	private JavaPlugin plugin;

	// The update check's host is reached through the JVM's HTTP proxy settings, pointed at a local server.
	@BeforeClass
	public static void serveUpdates() throws Exception {
		updateHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		updateHost.createContext("/DTV.txt", exchange -> {
			byte[] body = (latest + "\n").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		updateHost.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(updateHost.getAddress().getPort()));
	}

	@AfterClass
	public static void stopUpdates() {
		updateHost.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Before
	public void start() throws Exception {
		server = new CraftServer(null);
		plugin = server.loadPlugin(folder.getRoot(), new File("target/classes").toURI().toURL());
		server.enable();
	}

	@After
	public void stop() {
		server.disable();
	}

	private void restart() throws Exception {
		stop();
		start();
	}

	private void printed(String line) {
		assertTrue(line + " not in " + server.output, server.output.contains(line));
	}

	private boolean mentions(String part) {
		for (String line : server.output) if (line.contains(part)) return true;
		return false;
	}

	private FileConfiguration savedConfig() throws Exception {
		FileConfiguration config = new FileConfiguration();
		config.load(new File(folder.getRoot(), "DTV/config.yml"));
		return config;
	}

	private Object field(String name) throws Exception {
		return plugin.getClass().getField(name).get(null);
	}

	private long count(EntityType type) {
		return ((CraftWorld) server.getWorld("world")).entities.stream().filter(e -> e.getType() == type).count();
	}

	private String id(Object entity) {
		return String.valueOf(((CraftEntity) entity).getEntityId());
	}

	private void spawnAt(String command, double x) {
		server.teleport("Admin", x, 64, 100);
		server.command("Admin", command);
	}

	// An op sets the six spawns on a line and enables the game.
	private void arena() {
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
	private void startGame() {
		arena();
		server.join("Bob");
		server.give("Bob", 276, 1);
		server.wear("Bob", 310, 0, 0, 0);
		server.command("Bob", "/dtvjoin");
		server.join("Carol");
		server.command("Carol", "/dtvjoin");
		server.tick(1200);
	}

	private int health(String ref) {
		return ((LivingEntity) server.entity(ref)).getHealth();
	}

	// The first entity of that type that is not the villager the defenders guard.
	private String npc(EntityType type) throws Exception {
		for (CraftEntity entity : ((CraftWorld) server.getWorld("world")).entities) {
			if (entity.getType() == type && entity != field("villager")) return id(entity);
		}
		return null;
	}

	@Test
	public void enableWritesConfigSetsTheNpcCountAndStartsEnabledOnceTheArenaIsStored() throws Exception {
		assertEquals(300, savedConfig().getInt("RoundTime"));
		printed("[INFO] [DTV] Defend The Villager Has Been Enabled!");
		arena();
		plugin.getConfig().set("NumberOfNPCsToSpawn", 0);
		plugin.saveConfig();
		restart();
		assertEquals(5, savedConfig().getInt("NumberOfNPCsToSpawn"));
		server.join("Bob");
		server.command("Bob", "/dtvjoin");
		printed("[broadcast] [DTV] Defend The Villager Lobby has stared! Type /dtvJoin!");
		server.breakBlock("Bob", 1, 2, 3);
		printed("Bob <- You are currretly playing DTV! You cannot break blocks!");
	}

	@Test
	public void anOpWhoJoinsHearsOfANewVersionOnlyWhenTheUpdateHostNamesOne() throws Exception {
		server.op("Admin");
		server.join("Admin");
		assertFalse(mentions("new version"));
		latest = "1.6";
		try {
			restart();
		} finally {
			latest = "1.5.1_B4";
		}
		server.op("Admin");
		server.join("Admin");
		server.join("Bob");
		assertTrue(mentions("Admin <- [DTV] There is a new version of Defend The Villager available!"));
		assertFalse(mentions("Bob <- [DTV] There is a new version"));
	}

	@Test
	public void anUnreachableUpdateHostStillLetsThePluginEnable() throws Exception {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			restart();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		printed("[INFO] [DTV] Defend The Villager Has Been Enabled!");
	}

	@Test
	public void anOpStoresEachSpawnInTheConfigAndOthersAreRefused() throws Exception {
		arena();
		FileConfiguration config = savedConfig();
		String[] spawns = {"Lobby", "AttackerSpawn", "DefenderSpawn", "VillagerSpawn", "AttackerNPCSpawn", "DefenderNPCSpawn"};
		double[] xs = {0, 120, 60, 100, 110, 95};
		for (int i = 0; i < spawns.length; i++) {
			assertEquals("world", config.getString("Arena." + spawns[i] + ".w"));
			assertEquals(xs[i], config.getDouble("Arena." + spawns[i] + ".x"), 0);
			assertEquals(100, config.getDouble("Arena." + spawns[i] + ".z"), 0);
		}
		server.join("Bob");
		server.command("Bob", "/dtvsetLobbySpawn");
		printed("Bob <- You don't have permission to set this spawn!");
		assertEquals(100, savedConfig().getDouble("Arena.Lobby.z"), 0);
	}

	@Test
	public void dtvEnableNamesTheFirstSpawnNotSetAndEnablesOnceAllAre() {
		server.op("Admin");
		server.join("Admin");
		server.command("Admin", "/dtvEnable");
		printed("Admin <- Lobby Spawn not set!");
		server.command("Admin", "/dtvsetLobbySpawn");
		server.command("Admin", "/dtvEnable");
		printed("Admin <- Defender Spawn not set!");
		arena();
		printed("Admin <- DTV has been enabled!");
		server.command("Admin", "/dtvEnable");
		printed("Admin <- DTV is already enabled!");
		server.join("Bob");
		server.command("Bob", "/dtvEnable");
		printed("Bob <- You don't have permission to start!");
	}

	@Test
	public void joiningSavesLocationArmourAndInventoryAndSendsThePlayerToTheLobby() throws Exception {
		server.join("Bob");
		server.command("Bob", "/dtvjoin");
		printed("Bob <- DefendTheVillager has not been enabled yet! Contact an administrator!");
		arena();
		server.teleport("Bob", 7, 64, 7);
		server.give("Bob", 276, 1);
		server.wear("Bob", 310, 0, 0, 0);
		server.command("Bob", "/dtvjoin");
		printed("[broadcast] [DTV] Defend The Villager Lobby has stared! Type /dtvJoin!");
		FileConfiguration config = savedConfig();
		assertEquals(7, config.getDouble("PlayerLoc.Bob.x"), 0);
		assertEquals(310, config.getInt("PlayerArmor.Bob.HelmetID"));
		assertTrue(config.getString("Inv.Bob").startsWith("276:1:0;"));
		CraftPlayer bob = server.player("Bob");
		assertNull(bob.getInventory().getContents()[0]);
		assertEquals(0, bob.getLocation().getX(), 0);
	}

	@Test
	public void anOpCreatesAJoinSignAndClickingItJoinsTheLobby() {
		arena();
		server.writeSign("Admin", 5, 64, 5, "DTV");
		printed("Admin <- Destroy The Villager Sign Created!");
		server.join("Bob");
		server.writeSign("Bob", 6, 64, 6, "[DTV]");
		printed("Bob <- You cannot create Defend The Villager Signs!");
		server.click("Bob", 6, 64, 6);
		assertFalse(mentions("Lobby has stared"));
		server.click("Bob", 5, 64, 5);
		printed("[broadcast] [DTV] Defend The Villager Lobby has stared! Type /dtvJoin!");
		assertEquals(0, server.player("Bob").getLocation().getX(), 0);
	}

	@Test
	public void leavingGivesBackLocationInventoryAndArmour() {
		startGame();
		server.command("Bob", "/dtvLeave");
		printed("Bob <- You have left!");
		CraftPlayer bob = server.player("Bob");
		assertEquals(0, bob.getLocation().getZ(), 0);
		assertEquals(276, bob.getInventory().getContents()[0].getTypeId());
		assertEquals(310, bob.getInventory().getArmorContents()[0].getTypeId());
		server.command("Bob", "/dtvLeave");
		printed("Bob <- You are not in a game!");
	}

	@Test
	public void theLobbyEndsInAGameWithTeamsKitsTheVillagerAndNpcs() throws Exception {
		startGame();
		printed("Bob <- You are attacking!");
		printed("Carol <- You are defending!");
		CraftPlayer bob = server.player("Bob");
		CraftPlayer carol = server.player("Carol");
		assertEquals(120, bob.getLocation().getX(), 0);
		assertEquals(60, carol.getLocation().getX(), 0);
		assertEquals(272, bob.getInventory().getContents()[0].getTypeId());
		assertEquals(306, carol.getInventory().getArmorContents()[0].getTypeId());
		server.list();
		assertTrue(mentions("at world 100.0,64.0,100.0 named \"20  Villager\" health 20"));
		assertEquals(5, ((List<?>) field("npcZombies")).size());
		assertEquals(5, count(EntityType.ZOMBIE));
		assertEquals(6, count(EntityType.VILLAGER));
		server.join("Dave");
		server.command("Dave", "/dtvjoin");
		printed("Dave <- There is already a game in progress!");
	}

	@Test
	public void aLobbyOfOneEndsAndReturnsThePlayer() {
		arena();
		server.join("Bob");
		server.teleport("Bob", 7, 64, 7);
		server.command("Bob", "/dtvjoin");
		server.tick(1200);
		printed("[broadcast] [DTV] Not Enough Players! Stopping the Lobby!");
		assertEquals(7, server.player("Bob").getLocation().getX(), 0);
	}

	@Test
	public void theRoundTimerEndsTheGameAndANewLobbyOpens() throws Exception {
		plugin.getConfig().set("RoundTime", 5);
		plugin.saveConfig();
		startGame();
		server.tick(100);
		assertEquals(2, Collections.frequency(server.output, "[broadcast] [DTV] Defend The Villager Lobby has stared! Type /dtvJoin!"));
		CraftPlayer bob = server.player("Bob");
		assertEquals(0, bob.getLocation().getX(), 0);
		assertEquals(276, bob.getInventory().getContents()[0].getTypeId());
		assertEquals(310, bob.getInventory().getArmorContents()[0].getTypeId());
		assertEquals(0, count(EntityType.ZOMBIE));
		assertTrue(((List<?>) field("npcVillagers")).isEmpty());
		assertTrue(((List<?>) field("attackPlayers")).isEmpty());
	}

	private void setRandom(int always) throws Exception {
		java.lang.reflect.Field rand = plugin.getClass().getDeclaredField("rand");
		rand.setAccessible(true);
		rand.set(plugin, new Random() {
			private static final long serialVersionUID = 1L;

			@Override
			public int nextInt(int bound) {
				return always % bound;
			}
		});
	}

	@Test
	public void leftAloneTheZombieNpcsKillTheVillagerNpcsAndThenTheVillager() throws Exception {
		arena();
		setRandom(0);
		startGame();
		server.tick(1);
		server.list();
		assertTrue(mentions("velocity 1.50"));
		server.tick(200);
		List<?> npcVillagers = (List<?>) field("npcVillagers");
		assertTrue(npcVillagers.size() < 5);
		assertEquals(npcVillagers.size() + 1, count(EntityType.VILLAGER));
		assertTrue((Boolean) field("gameInProgress"));
		server.tick(1000);
		assertTrue(((CraftEntity) field("villager")).isDead());
		assertFalse((Boolean) field("gameInProgress"));
	}

	@Test
	public void reinforcementsArriveWhenTheDiceSaySo() throws Exception {
		arena();
		setRandom(12);
		startGame();
		server.tick(31);
		assertEquals(7, count(EntityType.ZOMBIE));
	}

	@Test
	public void npcCommandsSpawnWhereThePlayerStands() {
		server.join("Bob");
		server.teleport("Bob", 7, 64, 7);
		server.command("Bob", "/test");
		server.command("Bob", "/zombie");
		server.command("Bob", "/villager");
		server.tick(20);
		server.list();
		assertEquals(2, count(EntityType.ZOMBIE));
		assertTrue(mentions("VILLAGER 4 at world 7.0,64.0,7.0 health 10"));
		assertFalse(mentions("WARNING"));
	}

	@Test
	public void playersHurtOnlyTheOtherTeam() {
		arena();
		for (String name : new String[] {"Bob", "Carol", "Eve", "Dave"}) {
			server.join(name);
			server.command(name, "/dtvjoin");
		}
		server.hit("Bob", "Carol");
		assertEquals(20, health("Carol"));
		server.tick(1200);
		server.hit("Bob", "Eve");
		server.hit("Carol", "Dave");
		assertEquals(20, health("Eve"));
		assertEquals(20, health("Dave"));
		server.hit("Bob", "Carol");
		server.shoot("Dave", "Eve");
		assertEquals(19, health("Carol"));
		assertEquals(18, health("Eve"));
	}

	@Test
	public void defendersSpareTheVillagerAttackersSpareZombiesAndVillagerArrowsSpareVillagers() throws Exception {
		startGame();
		String villager = id(field("villager"));
		String zombie = npc(EntityType.ZOMBIE);
		String villagerNpc = npc(EntityType.VILLAGER);
		server.hit("Carol", villager);
		server.shoot("Carol", villager);
		server.shoot(villagerNpc, villager);
		server.shoot(villager, villagerNpc);
		assertEquals(20, health(villager));
		assertEquals(10, health(villagerNpc));
		server.hit("Bob", zombie);
		server.shoot("Bob", zombie);
		assertEquals(10, health(zombie));
		server.hit("Bob", villager);
		server.hit("Carol", zombie);
		assertEquals(19, health(villager));
		assertEquals(9, health(zombie));
	}

	@Test
	public void npcZombiesMayTargetDefendersOnly() throws Exception {
		startGame();
		String zombie = npc(EntityType.ZOMBIE);
		server.target(zombie, "Carol");
		server.target(zombie, "Bob");
		server.target(zombie, id(field("villager")));
		printed("ZOMBIE " + zombie + " targets Carol");
		printed("ZOMBIE " + zombie + " may not target Bob");
		printed("ZOMBIE " + zombie + " may not target VILLAGER " + id(field("villager")));
	}

	@Test
	public void theVillagersLabelFollowsItsHealth() throws Exception {
		startGame();
		server.hit("Bob", id(field("villager")));
		server.hit("Bob", id(field("villager")));
		server.list();
		assertTrue(mentions("named \"19  Villager\" health 18"));
	}

	@Test
	public void playersInAGameBreakNothingDropNothingAndRespawnAtTheirSpawnWithKitAndResistance() {
		startGame();
		server.breakBlock("Bob", 1, 2, 3);
		printed("Bob could not break the block at 1,2,3");
		server.breakBlock("Admin", 1, 2, 3);
		printed("Admin broke the block at 1,2,3");
		server.kill("Carol");
		assertFalse(mentions("Carol dropped"));
		server.tick(10);
		server.show("Carol");
		assertTrue(mentions("Carol at world 60.0,64.0,100.0 health 20 effects [DAMAGE_RESISTANCE 100 5] inventory [0:261x1, 1:262x32]"));
		server.give("Admin", 1, 1);
		server.kill("Admin");
		printed("Admin dropped [1x1]");
	}

	@Test
	public void aLobbyPlayerRespawnsInTheLobby() {
		arena();
		server.join("Bob");
		server.command("Bob", "/dtvjoin");
		server.kill("Bob");
		server.tick(10);
		assertEquals(100, server.player("Bob").getLocation().getZ(), 0);
	}

	@Test
	public void aPlayerWhoQuitsIsReturnedAndTakenOffTheGame() throws Exception {
		startGame();
		CraftPlayer bob = server.player("Bob");
		server.quit("Bob");
		assertEquals(0, bob.getLocation().getX(), 0);
		assertEquals(276, bob.getInventory().getContents()[0].getTypeId());
		assertTrue(((List<?>) field("attackPlayers")).isEmpty());
	}

	@Test
	public void disablingEndsTheGameAndCancelsEveryTask() {
		startGame();
		server.disable();
		printed("[INFO] [DTV] Defend The Villager Has Been Disabled!");
		assertEquals(0, server.player("Bob").getLocation().getX(), 0);
		int printedSoFar = server.output.size();
		server.tick(7000);
		assertEquals(printedSoFar, server.output.size());
	}
}
