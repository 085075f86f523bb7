package me.teltedex.DTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_5_R2.CraftServer;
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

	private FileConfiguration savedConfig() throws Exception {
		FileConfiguration config = new FileConfiguration();
		config.load(new File(folder.getRoot(), "DTV/config.yml"));
		return config;
	}

	@Test
	public void enableWritesConfigAndStartsEnabledOnceTheArenaIsStored() throws Exception {
		assertEquals(300, savedConfig().getInt("RoundTime"));
		printed("[INFO] [DTV] Defend The Villager Has Been Enabled!");
		plugin.getConfig().set("NumberOfNPCsToSpawn", 0);
		plugin.saveConfig();
		restart();
		assertEquals(5, savedConfig().getInt("NumberOfNPCsToSpawn"));
	}
}
