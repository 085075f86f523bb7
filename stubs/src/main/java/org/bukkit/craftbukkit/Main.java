// Stand-in for the Bukkit 1.5.2 server: its console, which loads one plug-in jar and reads what an admin and players do.
package org.bukkit.craftbukkit;

import java.io.*;
import java.util.NoSuchElementException;

import org.bukkit.craftbukkit.v1_5_R2.CraftServer;

/**
 * Unlike CraftBukkit's Main, which starts a full game server, this loads one plug-in jar and reads
 * scripted host actions from standard input.
 */
public class Main {
	private static final String USAGE = "usage: join NAME | op NAME | tp NAME X Y Z | NAME /COMMAND [ARGS] | give NAME ID [AMOUNT]"
			+ " | wear NAME ID ID ID ID | sign NAME X Y Z TEXT | click NAME X Y Z | break NAME X Y Z | hit A B | shoot A B"
			+ " | target A B | kill A | quit NAME | tick N | show NAME | list | stop";

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("usage: java -jar bukkit-standin.jar PLUGIN.jar");
			return;
		}
		CraftServer server = new CraftServer(System.out);
		server.loadPlugin(new File("plugins"), new File(args[0]).toURI().toURL());
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			String[] w = line.trim().split(" +");
			try {
				run(server, w, line.trim());
			} catch (NoSuchElementException e) {
				server.print(e.getMessage());
			} catch (RuntimeException e) {
				server.print(USAGE);
			}
		}
		server.disable();
	}

	private static void run(CraftServer server, String[] w, String line) {
		switch (w[0]) {
			case "": return;
			case "join": server.join(w[1]); return;
			case "op": server.op(w[1]); return;
			case "tp": server.teleport(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])); return;
			case "give": server.give(w[1], num(w[2]), w.length > 3 ? num(w[3]) : 1); return;
			case "wear": server.wear(w[1], num(w[2]), num(w[3]), num(w[4]), num(w[5])); return;
			case "sign": server.writeSign(w[1], num(w[2]), num(w[3]), num(w[4]), line.split(" +", 6)[5]); return;
			case "click": server.click(w[1], num(w[2]), num(w[3]), num(w[4])); return;
			case "break": server.breakBlock(w[1], num(w[2]), num(w[3]), num(w[4])); return;
			case "hit": server.hit(w[1], w[2]); return;
			case "shoot": server.shoot(w[1], w[2]); return;
			case "target": server.target(w[1], w[2]); return;
			case "kill": server.kill(w[1]); return;
			case "quit": server.quit(w[1]); return;
			case "tick": server.tick(num(w[1])); return;
			case "show": server.show(w[1]); return;
			case "list": server.list(); return;
			default:
				if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException(line);
				server.command(w[0], line.substring(w[0].length()));
		}
	}

	private static int num(String word) { return Integer.parseInt(word); }
}
