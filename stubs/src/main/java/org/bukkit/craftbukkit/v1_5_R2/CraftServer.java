// Stand-in for the Bukkit 1.5.2 server: the server that runs one plug-in, and the host actions that the tests and the console drive.
package org.bukkit.craftbukkit.v1_5_R2;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.command.Command;
import org.bukkit.craftbukkit.v1_5_R2.entity.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Hosts one plug-in; Bukkit keeps plug-ins, listeners and commands in a separate plugin manager.
 */
public class CraftServer {
	private static class RegisteredHandler {
		final EventPriority priority;
		final Listener listener;
		final Method method;

		RegisteredHandler(EventPriority priority, Listener listener, Method method) {
			this.priority = priority;
			this.listener = listener;
			this.method = method;
		}
	}

	/** Every line printed: what players are sent, broadcasts, the log and the host's own lines. */
	public final List<String> output = new ArrayList<String>();
	public final Set<String> ops = new HashSet<String>();
	private final PrintStream out;
	private final Logger logger = Logger.getAnonymousLogger();
	private final CraftScheduler scheduler = new CraftScheduler(this);
	private final CraftWorld world = new CraftWorld(this, "world");
	private final Map<String, CraftPlayer> players = new LinkedHashMap<String, CraftPlayer>();
	/** Players who quit, kept as they left until they join again. */
	private final Map<String, CraftPlayer> offline = new HashMap<String, CraftPlayer>();
	private final List<RegisteredHandler> handlers = new ArrayList<RegisteredHandler>();
	private final Map<String, String> commands = new HashMap<String, String>();
	private JavaPlugin plugin;
	private int lastEntityId;

	/** Prints to out, or only keeps the lines when out is null. */
	public CraftServer(PrintStream out) {
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) { print("[" + record.getLevel() + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown())); }

			public void flush() {}
			public void close() {}
		});
		Bukkit.setServer(this);
	}

	public Logger getLogger() { return logger; }

	public CraftScheduler getScheduler() { return scheduler; }

	/**
	 * Exact name here; CraftBukkit lowercases the name to look the world up.
	 */
	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

	/**
	 * Exact name only; Bukkit's getPlayer also matches a case-insensitive name prefix.
	 */
	public Player getPlayer(String name) { return players.get(name); }

	public int nextEntityId() { return ++lastEntityId; }

	public void print(String line) {
		line = ChatColor.stripColor(line);
		output.add(line);
		if (out != null) out.println(line);
	}

	/**
	 * Returns nothing here; Bukkit's returns how many received the message.
	 */
	public void broadcastMessage(String message) { print("[broadcast] " + message); }

	/** Loads the plug-in that plugin.yml in these jars names; its own classes come from them first. */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin(File pluginsFolder, URL... jars) throws Exception {
		// Looks in the plug-in jars before the parent, unlike Bukkit's plug-in loader, which asks
		// the parent first.
		URLClassLoader loader = new URLClassLoader(jars, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded != null) return loaded;
					try {
						return findClass(name);
					} catch (ClassNotFoundException notInPlugin) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = (Map<String, Object>) new Yaml().load(in);
		}
		Map<String, Object> declared = (Map<String, Object>) description.get("commands");
		if (declared != null) for (String command : declared.keySet()) commands.put(command.toLowerCase(), command);
		String name = (String) description.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(name, new File(pluginsFolder, name), loader);
		return plugin;
	}

	/** The plug-in counts as enabled from just before onEnable runs. */
	public void enable() {
		plugin.setEnabled(true);
		try {
			plugin.onEnable();
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
		}
	}

	/** The plug-in counts as disabled from just before onDisable runs. */
	public void disable() {
		// Tasks and event handlers stay registered here; Bukkit cancels the plug-in's tasks and
		// unregisters its listeners on disable.
		plugin.setEnabled(false);
		try {
			plugin.onDisable();
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
		}
	}

	/**
	 * No enabled check here; Bukkit throws IllegalPluginAccessException for a disabled plug-in.
	 * Only priority is read, so ignoreCancelled has no effect.
	 */
	public void registerEvents(Listener listener, JavaPlugin owner) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null && method.getParameterTypes().length == 1) handlers.add(new RegisteredHandler(handler.priority(), listener, method));
		}
		handlers.sort(Comparator.comparing((RegisteredHandler h) -> h.priority));
	}

	/** Passes the event to every handler that takes its class or a superclass, in priority order. */
	public <T extends Event> T callEvent(T event) {
		for (RegisteredHandler handler : new ArrayList<RegisteredHandler>(handlers)) {
			if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
			try {
				handler.method.invoke(handler.listener, event);
			} catch (InvocationTargetException e) {
				logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + plugin.getName(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return event;
	}

	public CraftPlayer join(String name) {
		CraftPlayer player = offline.remove(name);
		if (player == null) player = new CraftPlayer(this, name, world.getSpawnLocation());
		else world.entities.add(player);
		players.put(name, player);
		print(name + " joined the game");
		callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void op(String name) { ops.add(name); }

	public void teleport(String name, double x, double y, double z) { player(name).teleport(new Location(world, x, y, z)); }

	/** A player types a command: it goes to the plug-in that declares it. */
	public void command(String name, String line) {
		CraftPlayer player = player(name);
		String[] words = line.trim().replaceFirst("^/", "").split(" +");
		String declared = commands.get(words[0].toLowerCase());
		if (declared == null) {
			// Shorter than Bukkit's reply, which also says to type help.
			player.sendMessage("Unknown command");
			return;
		}
		try {
			// The return value is ignored; Bukkit sends the command's usage when onCommand returns
			// false.
			plugin.onCommand(player, new Command(declared), words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "Unhandled exception executing command '" + words[0] + "' in plugin " + plugin.getName(), t);
		}
	}

	public void give(String name, int id, int amount) { player(name).getInventory().addItem(new ItemStack(id, amount)); }

	/** Helmet, chestplate, leggings, boots. */
	public void wear(String name, int... ids) {
		ItemStack[] armor = new ItemStack[4];
		for (int i = 0; i < armor.length; i++) armor[i] = new ItemStack(ids[i]);
		player(name).getInventory().setArmorContents(armor);
	}

	/** The sign is placed blank and takes the text only after SignChangeEvent, if that is not cancelled. */
	public void writeSign(String name, int x, int y, int z, String text) {
		String[] lines = {text, "", "", ""};
		world.signs.put(CraftWorld.key(x, y, z), new String[] {"", "", "", ""});
		if (!callEvent(new SignChangeEvent(world.getBlockAt(x, y, z), player(name), lines)).isCancelled()) world.signs.put(CraftWorld.key(x, y, z), lines);
	}

	public void click(String name, int x, int y, int z) { callEvent(new PlayerInteractEvent(player(name), world.getBlockAt(x, y, z))); }

	public void breakBlock(String name, int x, int y, int z) {
		boolean cancelled = callEvent(new BlockBreakEvent(world.getBlockAt(x, y, z), player(name))).isCancelled();
		if (!cancelled) world.signs.remove(CraftWorld.key(x, y, z));
		print(name + (cancelled ? " could not break" : " broke") + " the block at " + CraftWorld.key(x, y, z));
	}

	/** A hits B by hand. */
	public void hit(String attacker, String victim) {
		CraftEntity from = entity(attacker);
		// A fixed 1 damage; in the game it depends on what is held.
		damage(from, from, victim, 1);
	}

	/** An arrow shot by A hits B. */
	public void shoot(String shooter, String victim) {
		CraftEntity from = entity(shooter);
		Arrow arrow = ((LivingEntity) from).launchProjectile(Arrow.class);
		// A fixed 2 damage; in the game an arrow's damage depends on its speed.
		damage(from, arrow, victim, 2);
		arrow.remove();
	}

	private void damage(CraftEntity attacker, Entity source, String victim, int amount) {
		CraftLivingEntity target = (CraftLivingEntity) entity(victim);
		int before = target.getHealth();
		target.damage(amount, source);
		print(attacker.label() + (source == attacker ? " hits " : " shoots ") + target.label() + ": health " + before + " -> " + target.getHealth());
	}

	/** Creature A takes B as its target, unless EntityTargetEvent is cancelled. */
	public void target(String creature, String target) {
		CraftEntity from = entity(creature);
		CraftEntity to = entity(target);
		boolean cancelled = callEvent(new EntityTargetEvent(from, to)).isCancelled();
		if (!cancelled && from instanceof Zombie) ((Zombie) from).setTarget((LivingEntity) to);
		print(from.label() + (cancelled ? " may not target " : " targets ") + to.label());
	}

	public void kill(String name) { ((CraftLivingEntity) entity(name)).die(); }

	public void quit(String name) {
		CraftPlayer player = player(name);
		callEvent(new PlayerQuitEvent(player));
		offline.put(name, players.remove(name));
		world.entities.remove(player);
		print(name + " left the game");
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) scheduler.tick();
	}

	public void show(String name) {
		CraftPlayer player = player(name);
		print(player + " " + player.getInventory());
	}

	public void list() {
		for (CraftEntity entity : new ArrayList<CraftEntity>(world.entities)) print(entity.toString());
	}

	public CraftPlayer player(String name) {
		CraftPlayer player = players.get(name);
		if (player == null) throw new NoSuchElementException("No player " + name);
		return player;
	}

	/** A player by name, or any entity by its id. */
	public CraftEntity entity(String ref) {
		if (players.containsKey(ref)) return players.get(ref);
		for (CraftEntity entity : world.entities) if (String.valueOf(entity.getEntityId()).equals(ref)) return entity;
		throw new NoSuchElementException("No player or entity " + ref);
	}
}
