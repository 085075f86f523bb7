/*
 * Drives the plugin's enable, update check, spawn commands, join signs, lobby, game, NPC fight,
 * quitting and disable through the CraftServer that StandInHarness builds, checking printed lines,
 * the config saved on disk, entity counts and public static fields. A loopback HTTP server answers
 * "/DTV.txt" with the text in latest. The JVM's proxy properties are set for the whole class, so
 * every enable in every test sends its update request to that server. Tests that change latest or
 * the proxy port put them back in finally blocks, so a failing restart cannot leak a value into
 * later tests. Most tests call a shared check method of the harness and add a few assertions of
 * their own.
 */
package me.teltedex.DTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_5_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** 001's features, driven through the stand-in server. */
public class DefendTheVillagerTest extends StandInHarness {
	/**
	 * Created once for the class in serveUpdates and stopped in stopUpdates, so every test and
	 * every restart in it reaches the same server.
	 */
	private static HttpServer updateHost;
	/**
	 * Volatile because the handler reads it on the HTTP server's dispatcher thread while tests
	 * write it on the JUnit thread.
	 */
	private static volatile String latest = "1.5.1_B4";

	// The update check's host is reached through the JVM's HTTP proxy settings, pointed at a local server.
	@BeforeClass
	public static void serveUpdates() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		updateHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		updateHost.createContext("/DTV.txt", exchange -> {
			byte[] body = latest.getBytes("UTF-8");
			// A length of -1 tells the HTTP server there is no body, so an empty latest gives a
			// 200 with no content; a length of 0 would instead mean a chunked body of unknown
			// size.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		updateHost.start();
		System.setProperty("http.proxyHost", "localhost");
		// The port is only known after create has bound the socket, so it is read back from the
		// server's address.
		System.setProperty("http.proxyPort", String.valueOf(updateHost.getAddress().getPort()));
	}

	@AfterClass
	public static void stopUpdates() {
		updateHost.stop(0);
		// Clearing both properties keeps later test classes from sending HTTP requests towards a
		// server that has been stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void enableWritesConfigSetsTheNpcCountAndStartsEnabledOnceTheArenaIsStored() throws Exception {
		// The default round time is on disk right after the first enable, before any arena exists.
		assertEquals(300, savedConfig().getInt("RoundTime"));
		printed("[INFO] [DTV] Defend The Villager Has Been Enabled!");
		arena();
		// The count is set to 0 and saved, yet after the restart the file holds 5 again, so
		// enabling writes the NPC count back each time.
		plugin.getConfig().set("NumberOfNPCsToSpawn", 0);
		plugin.saveConfig();
		restart();
		assertEquals(5, savedConfig().getInt("NumberOfNPCsToSpawn"));
		// No arena() after the restart: the spawns saved before it are still on disk, so a single
		// /dtvjoin is enough to open the lobby.
		server.join("Bob");
		server.command("Bob", "/dtvjoin");
		printed("[broadcast] [DTV] Defend The Villager Lobby has stared! Type /dtvJoin!");
		// Even while only waiting in the lobby, Bob may not break blocks.
		server.breakBlock("Bob", 1, 2, 3);
		printed("Bob <- You are currretly playing DTV! You cannot break blocks!");
	}

	@Test
	public void anOpWhoJoinsHearsOfANewVersionOnlyWhenTheUpdateHostNamesOne() throws Exception {
		// While latest equals "1.5.1_B4", an op who joins gets no new-version message.
		server.op("Admin");
		server.join("Admin");
		assertFalse(mentions("new version"));
		latest = "1.6";
		try {
			// The check happens during enable, so latest can be put back in the finally block
			// before anyone joins and the message still appears.
			restart();
		} finally {
			latest = "1.5.1_B4";
		}
		// restart builds a new CraftServer, so Admin must be made an op and join again, and Bob
		// joins as a non-op to show that only ops get the message.
		server.op("Admin");
		server.join("Admin");
		server.join("Bob");
		assertTrue(mentions("Admin <- [DTV] There is a new version of Defend The Villager available!"));
		assertFalse(mentions("Bob <- [DTV] There is a new version"));
	}

	@Test
	public void anUnreachableUpdateHostOrAnEmptyUpdateFileStillLetsThePluginEnable() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding to port 0 and closing the socket at once leaves a port with nothing listening,
		// so the request through the proxy is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			restart();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		printed("[INFO] [DTV] Defend The Villager Has Been Enabled!");
		// The empty-body response from the handler above is the second failing case.
		latest = "";
		try {
			restart();
		} finally {
			latest = "1.5.1_B4";
		}
		printed("[INFO] [DTV] Defend The Villager Has Been Enabled!");
	}

	@Test
	public void anOpStoresEachSpawnInTheConfigAndOthersAreRefused() throws Exception {
		arena();
		FileConfiguration config = savedConfig();
		String[] spawns = {"Lobby", "AttackerSpawn", "DefenderSpawn", "VillagerSpawn", "AttackerNPCSpawn", "DefenderNPCSpawn"};
		// These x values follow the order of the spawnAt calls in arena(), and every spawn is at z
		// 100 in "world".
		double[] xs = {0, 120, 60, 100, 110, 95};
		for (int i = 0; i < spawns.length; i++) {
			assertEquals("world", config.getString("Arena." + spawns[i] + ".w"));
			assertEquals(xs[i], config.getDouble("Arena." + spawns[i] + ".x"), 0);
			assertEquals(100, config.getDouble("Arena." + spawns[i] + ".z"), 0);
		}
		server.join("Bob");
		// The refused command leaves the stored lobby z at 100.
		server.command("Bob", "/dtvsetLobbySpawn");
		printed("Bob <- You don't have permission to set this spawn!");
		assertEquals(100, savedConfig().getDouble("Arena.Lobby.z"), 0);
	}

	@Test
	public void dtvEnableNamesTheFirstSpawnNotSetAndEnablesOnceAllAre() {
		server.op("Admin");
		server.join("Admin");
		// Spawns are checked in a fixed order: with nothing set the first one named is Lobby, and
		// once Lobby is set it is Defender.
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
		checkJoiningSavesLocationAndInventoryAndSendsThePlayerToTheLobby();
		// On top of the shared join checks, the helmet Bob wears in them is saved under
		// PlayerArmor.Bob.
		assertEquals(310, savedConfig().getInt("PlayerArmor.Bob.HelmetID"));
	}

	@Test
	public void anOpCreatesAJoinSignAndClickingItJoinsTheLobby() {
		arena();
		// An op writing "DTV" on the first line is enough to create the sign, while Bob's "[DTV]"
		// is refused.
		server.writeSign("Admin", 5, 64, 5, "DTV");
		printed("Admin <- Destroy The Villager Sign Created!");
		server.join("Bob");
		server.writeSign("Bob", 6, 64, 6, "[DTV]");
		printed("Bob <- You cannot create Defend The Villager Signs!");
		// Clicking the refused sign does nothing, so no lobby opens.
		server.click("Bob", 6, 64, 6);
		assertFalse(mentions("Lobby has stared"));
		server.click("Bob", 5, 64, 5);
		printed("[broadcast] [DTV] Defend The Villager Lobby has stared! Type /dtvJoin!");
		assertEquals(100, server.player("Bob").getLocation().getZ(), 0);
		// A second click while in the lobby must not overwrite the saved location; otherwise
		// /dtvLeave would return Bob to the lobby's z 100 instead of his own z 0.
		server.click("Bob", 5, 64, 5);
		server.command("Bob", "/dtvLeave");
		assertEquals(0, server.player("Bob").getLocation().getZ(), 0);
	}

	@Test
	public void leavingGivesBackLocationInventoryAndArmour() {
		checkLeavingGivesBackLocationAndInventory();
	}

	@Test
	public void theLobbyEndsInAGameWithTeamsKitsTheVillagerAndNpcs() throws Exception {
		checkTheGameStartsWithKitsAndNpcs();
	}

	@Test
	public void aLobbyOfOneEndsAndReturnsThePlayer() {
		checkALobbyOfOneEndsAndReturnsThePlayer();
	}

	@Test
	public void theRoundTimerEndsTheGameAndGivesBackArmour() throws Exception {
		checkTheRoundTimerEndsTheGameAndANewLobbyOpens();
	}

	@Test
	public void leftAloneTheZombieNpcsKillTheVillagerNpcsAndThenTheVillager() throws Exception {
		checkLeftAloneTheZombieNpcsKillTheVillagerNpcsAndThenTheVillager();
	}

	@Test
	public void villagerNpcsShootAtZombieNpcsThatTargetThem() throws Exception {
		// With every nextInt returning 0, the first tick of the game already shows an arrow's
		// velocity and a zombie at the DefenderNPCSpawn x of 95 aimed at villager entity 5.
		setRandom(0);
		startGame();
		server.tick(1);
		server.list();
		assertTrue(mentions("velocity 1.50"));
		assertTrue(mentions("ZOMBIE 6 at world 95.0,64.0,100.0 health 10 targets VILLAGER 5"));
	}

	// A zombie spawned before the game has no target until its own task runs again.
	@Test
	public void aZombieNpcWithNoTargetYetLeavesTheNpcFightRunning() throws Exception {
		server.op("Admin");
		server.join("Admin");
		// The zombie is spawned and ticked before any game exists, and then the game's fight loop
		// must run with it without logging a warning.
		server.command("Admin", "/zombie");
		server.tick(5);
		startGame();
		server.tick(1);
		assertFalse(mentions("WARNING"));
	}

	@Test
	public void reinforcementsArriveWhenTheDiceSaySo() throws Exception {
		arena();
		// Each nextInt(bound) now returns 12 % bound, so the dice come out the same way every
		// time; after 31 ticks there are 7 zombies, the 5 spawned at the start plus 2
		// reinforcements.
		setRandom(12);
		startGame();
		server.tick(31);
		assertEquals(7, count(EntityType.ZOMBIE));
	}

	@Test
	public void npcCommandsSpawnWhereAnOpStandsAndNotForOthers() {
		server.join("Bob");
		server.teleport("Bob", 7, 64, 7);
		// As a non-op Bob spawns nothing, so the world holds only Bob himself.
		server.command("Bob", "/test");
		server.command("Bob", "/villager");
		assertEquals(1, ((CraftWorld) server.getWorld("world")).entities.size());
		server.op("Bob");
		server.command("Bob", "/test");
		server.command("Bob", "/zombie");
		// As an op, the three commands leave two zombies and villager entity 4 at Bob's position
		// once 20 ticks have run.
		server.command("Bob", "/villager");
		server.tick(20);
		server.list();
		assertEquals(2, count(EntityType.ZOMBIE));
		assertTrue(mentions("VILLAGER 4 at world 7.0,64.0,7.0 health 10"));
		assertFalse(mentions("WARNING"));
	}

	@Test
	public void playersHurtOnlyTheOtherTeam() {
		checkPlayersHurtOnlyTheOtherTeam();
	}

	@Test
	public void defendersSpareTheVillagerWhoseLabelFollowsItsHealth() throws Exception {
		checkDefendersSpareTheVillagerWhoseLabelFollowsItsHealth();
	}

	@Test
	public void attackersSpareZombiesAndVillagerArrowsSpareVillagers() throws Exception {
		checkAttackersSpareZombiesAndVillagerArrowsSpareVillagers();
	}

	@Test
	public void npcZombiesMayTargetDefendersOnly() throws Exception {
		checkNpcZombiesMayTargetDefendersOnly();
	}

	@Test
	public void playersInAGameBreakNothingDropNothingAndRespawnWithKitAndResistance() {
		checkPlayersInAGameDropNothingAndRespawnAtTheirSpawn();
		server.show("Carol");
		// After the respawn, Carol is at the defender spawn with the resistance effect and the kit
		// items shown.
		assertTrue(mentions("Carol at world 60.0,64.0,100.0 health 20 effects [DAMAGE_RESISTANCE 100 5] inventory [0:261x1, 1:262x32]"));
		// Bob is in the game and cannot break the block; Admin is not playing and can.
		server.breakBlock("Bob", 1, 2, 3);
		printed("Bob could not break the block at 1,2,3");
		server.breakBlock("Admin", 1, 2, 3);
		printed("Admin broke the block at 1,2,3");
	}

	@Test
	public void aLobbyPlayerRespawnsInTheLobby() {
		checkALobbyPlayerRespawnsInTheLobby();
	}

	@Test
	public void aPlayerWhoQuitsIsReturnedAndTakenOffTheGame() throws Exception {
		startGame();
		CraftPlayer bob = server.player("Bob");
		// Bob was an attacker, so quitting must restore his place, his sword and his helmet and
		// also remove him from attackPlayers.
		server.quit("Bob");
		assertEquals(0, bob.getLocation().getX(), 0);
		assertEquals(276, bob.getInventory().getContents()[0].getTypeId());
		assertEquals(310, bob.getInventory().getArmorContents()[0].getTypeId());
		assertTrue(((List<?>) field("attackPlayers")).isEmpty());
	}

	@Test
	public void disablingEndsTheGameAndCancelsEveryTask() throws Exception {
		checkDisablingEndsTheGameAndCancelsEveryTask();
	}
}
