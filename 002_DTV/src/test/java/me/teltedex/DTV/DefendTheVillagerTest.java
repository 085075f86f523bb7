package me.teltedex.DTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_5_R2.CraftServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loads 002 from its plugin.yml, with the classes it borrows from 001, into the stand-in server and drives it. */
public class DefendTheVillagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private CraftServer server;

	@Before
	public void start() throws Exception {
		server = new CraftServer(null);
		server.loadPlugin(folder.getRoot(), new File("target/classes").toURI().toURL(),
				InventoryStringDeSerializer.class.getProtectionDomain().getCodeSource().getLocation());
		server.enable();
	}

	@After
	public void stop() {
		server.disable();
	}

	private void printed(String line) {
		assertTrue(line + " not in " + server.output, server.output.contains(line));
	}

	private FileConfiguration savedConfig() throws Exception {
		FileConfiguration config = new FileConfiguration();
		config.load(new File(folder.getRoot(), "DTV/config.yml"));
		return config;
	}

	@Test
	public void enableWritesConfigAndLogs() throws Exception {
		assertEquals(300, savedConfig().getInt("RoundTime"));
		printed("[INFO] [DTV] Defend The Villager Has Been Enabled!");
	}
}
