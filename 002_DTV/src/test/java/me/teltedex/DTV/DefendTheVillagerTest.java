/*
 * Runs this module's plugin through the same harness: config defaults written on enable without
 * any NPC count, four spawns needed before enabling, a librarian villager with a speed effect, the
 * villager's death ending the game, and the shared check methods. Each test starts from a new
 * server and empty folder; restart keeps the saved arena.
 */
package me.teltedex.DTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.Test;

/** 002's features, driven through the stand-in server. */
public class DefendTheVillagerTest extends StandInHarness {
	@Test
	public void enableWritesConfigAndStartsEnabledOnceTheFourSpawnsAreStored() throws Exception {
		assertEquals(60, savedConfig().getInt("LobbyTime"));
		// No NPC count key is written here.
		assertNull(savedConfig().get("NumberOfNPCsToSpawn"));
		printed("[INFO] [DTV] Defend The Villager Has Been Enabled!");
		arena();
		// After the restart the saved spawns enable the game, so two joins open the lobby.
		restart();
		server.join("Bob");
		server.join("Carol");
		server.command("Bob", "/dtvjoin");
		server.command("Carol", "/dtvjoin");
		printed("[broadcast] [DTV] Defend The Villager Lobby has stared! Type /dtvJoin!");
		// The lobby has not ended, so Bob's hit leaves Carol at 20.
		server.hit("Bob", "Carol");
		printed("Bob hits Carol: health 20 -> 20");
	}

	@Test
	public void anOpStoresEachSpawnAndOthersAreRefused() throws Exception {
		arena();
		FileConfiguration config = savedConfig();
		assertEquals(0, config.getDouble("Arena.Lobby.x"), 0);
		assertEquals(120, config.getDouble("Arena.AttackerSpawn.x"), 0);
		assertEquals(60, config.getDouble("Arena.DefenderSpawn.x"), 0);
		assertEquals("world", config.getString("Arena.VillagerSpawn.w"));
		assertEquals(100, config.getDouble("Arena.VillagerSpawn.z"), 0);
		server.join("Bob");
		server.command("Bob", "/dtvsetVillagerSpawn");
		printed("Bob <- You don't have permission to set this spawn!");
		// The refused command leaves the villager spawn at x 100.
		assertEquals(100, savedConfig().getDouble("Arena.VillagerSpawn.x"), 0);
	}

	@Test
	public void dtvEnableNamesTheFirstSpawnNotSetAndEnablesOnceAllAre() {
		server.op("Admin");
		server.join("Admin");
		server.command("Admin", "/dtvsetLobbySpawn");
		server.command("Admin", "/dtvsetDefenderSpawn");
		server.command("Admin", "/dtvEnable");
		// With Lobby and Defender set, the first missing spawn reported is Villager.
		printed("Admin <- Villager Spawn not set!");
		arena();
		printed("Admin <- Enabled!");
		server.command("Admin", "/dtvEnable");
		printed("Admin <- DTV is already enabled!");
		server.join("Bob");
		server.command("Bob", "/dtvEnable");
		printed("Bob <- You don't have permission to start!");
	}

	@Test
	public void joiningSavesLocationAndInventoryAndSendsThePlayerToTheLobby() throws Exception {
		checkJoiningSavesLocationAndInventoryAndSendsThePlayerToTheLobby();
	}

	@Test
	public void leavingGivesBackLocationAndInventory() {
		checkLeavingGivesBackLocationAndInventory();
	}

	@Test
	public void theLobbyEndsInAGameWithTeamsAndALibrarianVillager() {
		checkTheLobbyEndsInAGameWithTeams();
		// The guarded villager is listed with a speed effect and the librarian profession.
		assertTrue(mentions("health 20 effects [SPEED 10000 2] LIBRARIAN"));
	}

	@Test
	public void aLobbyOfOneCloses() throws Exception {
		arena();
		server.join("Bob");
		server.command("Bob", "/dtvjoin");
		server.tick(1200);
		printed("[broadcast] [DTV] Not Enough Players! Stopping the Lobby!");
		// After the lone player's lobby closes, the lobby flag is cleared.
		assertFalse((Boolean) field("lobbyInProgress"));
	}

	@Test
	public void theRoundTimerEndsTheGameAndANewLobbyOpens() throws Exception {
		checkTheRoundTimerEndsTheGameAndANewLobbyOpens();
	}

	@Test
	public void theVillagersDeathEndsTheGame() throws Exception {
		startGame();
		// Killing the guarded villager returns the defender Carol to x 0, empties defendPlayers
		// and opens a new lobby.
		server.kill(id(field("villager")));
		assertEquals(0, server.player("Carol").getLocation().getX(), 0);
		assertTrue(((List<?>) field("defendPlayers")).isEmpty());
		assertTrue((Boolean) field("lobbyInProgress"));
	}

	@Test
	public void playersWhoLeftTheServerArePassedOverWhenTheGameStartsAndEnds() throws Exception {
		checkPlayersWhoLeftTheServerArePassedOverWhenTheGameStartsAndEnds();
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
	public void playersInAGameDropNothingAndRespawnAtTheirSpawn() {
		checkPlayersInAGameDropNothingAndRespawnAtTheirSpawn();
	}

	@Test
	public void aLobbyPlayerRespawnsInTheLobby() {
		checkALobbyPlayerRespawnsInTheLobby();
	}

	@Test
	public void disablingLogs() {
		// No game runs here, so disabling only logs.
		server.disable();
		printed("[INFO] [DTV] Defend The Villager Has Been Disabled!");
	}
}
