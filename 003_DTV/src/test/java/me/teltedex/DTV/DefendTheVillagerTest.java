/*
 * Runs this module's plugin through the same harness: the NPC commands, which work for ops with no
 * game running, arrows with no shooter, the six spawns including both NPC spawns, zombie movement
 * without a path, NPCs skipping players who left, and the shared check methods. Entity ids count
 * up from 1 for the first player who joins, so a villager spawned right after Bob is entity 2.
 */
package me.teltedex.DTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftLivingEntity;
import org.bukkit.entity.EntityType;
import org.junit.Test;

/** 003's features, driven through the stand-in server. */
public class DefendTheVillagerTest extends StandInHarness {
	@Test
	public void enableWritesConfigSetsTheNpcCountAndStartsEnabledOnceTheArenaIsStored() throws Exception {
		assertEquals(5, savedConfig().getInt("NumberOfNPCsToSpawn"));
		// No update switch is written to the config here.
		assertNull(savedConfig().get("DisableUpdate"));
		printed("[INFO] [DTV] Defend The Villager Has Been Enabled!");
		arena();
		plugin.getConfig().set("NumberOfNPCsToSpawn", 0);
		plugin.saveConfig();
		restart();
		assertEquals(5, savedConfig().getInt("NumberOfNPCsToSpawn"));
		server.join("Bob");
		server.join("Carol");
		server.command("Bob", "/dtvjoin");
		server.command("Carol", "/dtvjoin");
		printed("[broadcast] [DTV] Defend The Villager Lobby has stared! Type /dtvJoin!");
		server.hit("Bob", "Carol");
		printed("Bob hits Carol: health 20 -> 20");
	}

	@Test
	public void theNpcFightRunsFromTheStartWithoutAGameForAnOpOnly() {
		server.join("Bob");
		// Bob is not yet an op, so nothing spawns.
		server.command("Bob", "/zombie");
		assertEquals(0, count(EntityType.ZOMBIE));
		server.op("Bob");
		server.command("Bob", "/villager");
		server.teleport("Bob", 10, 64, 0);
		server.command("Bob", "/zombie");
		server.command("Bob", "/test");
		server.list();
		assertTrue(mentions("ZOMBIE 4 at world 10.0,64.0,0.0"));
		// After 31 ticks villager 2 has shot, its health has dropped from 10 to 8, and zombie 3
		// has moved to 0,64,0 to target it.
		server.tick(31);
		server.list();
		assertTrue(mentions("shot by VILLAGER 2"));
		assertTrue(mentions("ZOMBIE 3 at world 0.0,64.0,0.0 health 10 targets VILLAGER 2"));
		assertEquals(2, count(EntityType.ZOMBIE));
		assertEquals(8, health("2"));
		// A zombie with nothing in reach has no target, and the fight goes on.
		server.teleport("Bob", 100, 64, 0);
		// This zombie, at x 100, has nothing in reach.
		server.command("Bob", "/zombie");
		server.tick(31);
		assertFalse(mentions("WARNING"));
	}

	// As from a dispenser: the damage goes through with no error, whether a game runs or not.
	@Test
	public void anArrowWithNoShooterHurtsAVillager() throws Exception {
		server.op("Bob");
		server.join("Bob");
		server.command("Bob", "/villager");
		// The NPC villager drops from 10 to 8 and the guarded villager from 20 to 18, so a missing
		// shooter is not treated as a teammate.
		shotWithNoShooter("2");
		assertEquals(8, health("2"));
		startGame();
		String villager = id(field("villager"));
		shotWithNoShooter(villager);
		assertEquals(18, health(villager));
		assertFalse(mentions("SEVERE"));
	}

	private void shotWithNoShooter(String ref) {
		CraftLivingEntity target = (CraftLivingEntity) server.entity(ref);
		// The null shooter is what makes this arrow have no source entity.
		CraftArrow arrow = new CraftArrow(server, target.getLocation(), null);
		target.damage(2, arrow);
		// Removed so the arrow does not stay in the world's entity list and change later counts.
		arrow.remove();
	}

	@Test
	public void anOpStoresEachSpawnAndOthersAreRefused() throws Exception {
		arena();
		FileConfiguration config = savedConfig();
		assertEquals(0, config.getDouble("Arena.Lobby.x"), 0);
		assertEquals(110, config.getDouble("Arena.AttackerNPCSpawn.x"), 0);
		assertEquals(95, config.getDouble("Arena.DefenderNPCSpawn.x"), 0);
		assertEquals("world", config.getString("Arena.DefenderNPCSpawn.w"));
		server.join("Bob");
		server.command("Bob", "/dtvSetDefenderNPCSpawn");
		printed("Bob <- You don't have permission to set this spawn!");
		// The refused command leaves the stored z at 100.
		assertEquals(100, savedConfig().getDouble("Arena.DefenderNPCSpawn.z"), 0);
	}

	@Test
	public void dtvEnableNamesTheFirstSpawnNotSetAndEnablesOnceAllAre() {
		server.op("Admin");
		server.join("Admin");
		for (String spawn : new String[] {"Lobby", "Defender", "Villager", "Attacker"}) server.command("Admin", "/dtvset" + spawn + "Spawn");
		server.command("Admin", "/dtvEnable");
		// With the four player spawns set, the first missing spawn named is DefenderNPC.
		printed("Admin <- DefenderNPC Spawn not set!");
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
	public void theLobbyEndsInAGameWithTeamsKitsTheVillagerAndNpcs() throws Exception {
		checkTheGameStartsWithKitsAndNpcs();
	}

	@Test
	public void aLobbyOfOneEndsReturnsThePlayerAndIsEmptied() throws Exception {
		checkALobbyOfOneEndsAndReturnsThePlayer();
		// Here the lobby list is also emptied once the lobby closes.
		assertTrue(((List<?>) field("lobbyPlayers")).isEmpty());
	}

	@Test
	public void theRoundTimerEndsTheGameAndANewLobbyOpens() throws Exception {
		checkTheRoundTimerEndsTheGameAndANewLobbyOpens();
	}

	@Test
	public void leftAloneTheZombieNpcsKillTheVillagerNpcsAndThenTheVillager() throws Exception {
		checkLeftAloneTheZombieNpcsKillTheVillagerNpcsAndThenTheVillager();
	}

	@Test
	public void aZombieNpcWithNoPathStepsTowardsItsTarget() {
		server.op("Bob");
		server.join("Bob");
		// The villager is at z 30 and the zombie at z 12.
		server.teleport("Bob", 0, 64, 30);
		server.command("Bob", "/villager");
		server.teleport("Bob", 0, 64, 12);
		server.command("Bob", "/zombie");
		server.tick(1);
		server.list();
		// One tick moves the zombie from 0,64,12 to -4,65,16, which is 4 blocks closer to the
		// villager along z.
		assertTrue(mentions("ZOMBIE 3 at world -4.0,65.0,16.0"));
	}

	@Test
	public void npcsPassOverPlayersWhoLeftTheServer() throws Exception {
		startGame();
		// With both players gone, new NPCs must still spawn without a SEVERE log: the counts go
		// from 5 zombies and 6 villagers up to 6 and 7.
		server.quit("Bob");
		server.quit("Carol");
		spawnAt("/zombie", 300);
		spawnAt("/villager", 400);
		assertFalse(mentions("SEVERE"));
		assertEquals(6, count(EntityType.ZOMBIE));
		assertEquals(7, count(EntityType.VILLAGER));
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
	public void attackersSpareZombiesAndVillagerArrowsSpareVillagers() throws Exception {
		checkAttackersSpareZombiesAndVillagerArrowsSpareVillagers();
	}

	@Test
	public void npcZombiesMayTargetDefendersOnly() throws Exception {
		checkNpcZombiesMayTargetDefendersOnly();
	}

	@Test
	public void playersInAGameDropNothingAndRespawnWithKitAndResistance() {
		checkPlayersInAGameDropNothingAndRespawnAtTheirSpawn();
		server.show("Carol");
		// After the respawn, Carol is at the defender spawn with the resistance effect and the kit
		// items shown.
		assertTrue(mentions("Carol at world 60.0,64.0,100.0 health 20 effects [DAMAGE_RESISTANCE 100 5] inventory [0:261x1, 1:262x32]"));
	}

	@Test
	public void aLobbyPlayerRespawnsInTheLobby() {
		checkALobbyPlayerRespawnsInTheLobby();
	}

	@Test
	public void disablingEndsTheGameAndCancelsEveryTask() throws Exception {
		checkDisablingEndsTheGameAndCancelsEveryTask();
	}
}
