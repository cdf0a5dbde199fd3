// Stand-in for the server's API and for the server itself: loads plug-ins, then runs typed console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, where Server is an interface, this class also loads plug-ins from their
 * plugin.yml, reads console lines, and serves as plugin manager and scheduler itself:
 * getPluginManager and Bukkit.getScheduler return this object. Time passes only when a tick line
 * calls tick.
 */
public class Server {
  public final File folder;
  public final List<String> out = new ArrayList<>();
  public Map<String, Object> loading;
  public ClassLoader loader;
  final boolean papi;
  final List<File> jars;
  final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
  final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();
  final Map<Integer, Task> tasks = new LinkedHashMap<>();
  final Map<String, Player> players = new LinkedHashMap<>();
  final Map<String, World> worlds = new HashMap<>();
  final CommandSender console = new CommandSender("CONSOLE");
  long now;
  int lastTask;

  record Task(JavaPlugin plugin, Runnable task, long start, long period) {
  }

  interface Step {
    void run() throws Exception;
  }

  public Server(File folder, boolean papi, List<File> jars) {
    this.folder = folder;
    this.papi = papi;
    this.jars = jars;
    Bukkit.server = this;
    worlds.put("world", new World());
    start();
  }

  public static void main(String[] args) throws IOException {
    File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
    Server server = new Server(new File("."), Arrays.asList(args).contains("--papi"), jars == null ? List.of() : Arrays.asList(jars));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    do {
      line = in.readLine();
      server.run(line == null ? "stop" : line);
    } while (line != null && !line.trim().equals("stop"));
  }

  void start() {
    if (papi) {
      safely(() -> load(Map.of("name", "PlaceholderAPI", "main", JavaPlugin.class.getName()), getClass().getClassLoader()));
    }
    for (File jar : jars) {
      safely(() -> {
        URLClassLoader cl = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        try (InputStream in = cl.findResource("plugin.yml").openStream()) {
          load(new Yaml().load(in), cl);
        }
      });
    }
    for (JavaPlugin p : plugins.values()) {
      safely(p::onEnable);
    }
  }

  void load(Map<String, Object> yml, ClassLoader cl) throws Exception {
    loading = yml;
    loader = cl;
    plugins.put((String) yml.get("name"), (JavaPlugin) cl.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance());
  }

  void disable() {
    for (JavaPlugin p : plugins.values()) {
      safely(p::onDisable);
      tasks.values().removeIf(t -> t.plugin == p);
      listeners.values().removeIf(l -> l == p);
    }
    plugins.clear();
  }

  public void print(String line) {
    out.add(line);
    System.out.println(line);
  }

  void safely(Step step) {
    try {
      step.run();
    } catch (Exception e) {
      print("[SEVERE] " + (e instanceof InvocationTargetException ? e.getCause() : e));
    }
  }

  public void run(String line) {
    String[] w = line.trim().split("\\s+");
    try {
      switch (w[0]) {
        case "" -> { }
        case "join" -> {
          Player p = new Player(w[1], new Location(worlds.get("world"), 0, 64, 0, 0, 0));
          players.put(w[1], p);
          fire(new PlayerJoinEvent(p));
        }
        case "quit" -> fire(new PlayerQuitEvent(players.remove(player(w[1]).name)));
        case "op" -> player(w[1]).op = true;
        case "perm" -> player(w[1]).permissions.add(w[2]);
        case "move" -> {
          Player p = player(w[1]);
          p.location = new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
              Float.parseFloat(w[5]), Float.parseFloat(w[6]));
          fire(new PlayerMoveEvent(p));
        }
        case "hold" -> player(w[1]).getInventory().mainHand = new ItemStack(Material.valueOf(w[2].toUpperCase()), Integer.parseInt(w[3]));
        case "block" -> worlds.get("world").blocks.put(List.of(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])),
            Material.valueOf(w[4].toUpperCase()));
        case "biome" -> worlds.get("world").biome = Biome.valueOf(w[1].toUpperCase());
        case "slime" -> worlds.get("world").slimeChunks.add(List.of(Integer.parseInt(w[1]), Integer.parseInt(w[2])));
        case "time" -> worlds.computeIfAbsent(w[1], name -> new World()).time = Long.parseLong(w[2]);
        case "tick" -> {
          for (int i = Integer.parseInt(w[1]); i > 0; i--) {
            tick();
          }
        }
        case "as" -> dispatch(player(w[1]), Arrays.copyOfRange(w, 2, w.length));
        case "reload" -> {
          disable();
          start();
        }
        case "stop" -> disable();
        default -> dispatch(console, w);
      }
    } catch (RuntimeException e) {
      print("Not understood: " + line + " (" + e + ")");
    }
  }

  Player player(String name) {
    if (!players.containsKey(name)) {
      throw new IllegalArgumentException(name + " is not online");
    }
    return players.get(name);
  }

  void fire(Object event) {
    listeners.forEach((l, p) -> {
      for (Method m : l.getClass().getMethods()) {
        if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
          safely(() -> m.invoke(l, event));
        }
      }
    });
  }

  void dispatch(CommandSender sender, String[] w) {
    for (JavaPlugin p : plugins.values()) {
      PluginCommand c = p.getCommand(w[0]);
      if (c != null) {
        safely(() -> c.executor.onCommand(sender, c, w[0], Arrays.copyOfRange(w, 1, w.length)));
        return;
      }
    }
    print("Unknown command: " + w[0]);
  }

  /**
   * A task runs once now reaches its start and then every period after it; unlike a running
   * server, nothing ticks on its own.
   */
  void tick() {
    for (Task t : new ArrayList<>(tasks.values())) {
      if (now >= t.start && (now - t.start) % t.period == 0) {
        safely(t.task::run);
      }
    }
    now++;
  }

  public Server getPluginManager() {
    return this;
  }

  public JavaPlugin getPlugin(String name) {
    return plugins.get(name);
  }

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    listeners.put(listener, plugin);
  }

  /**
   * Ids count up from 1 and scheduling never fails, so the -1 Bukkit returns on failure never
   * occurs here.
   */
  public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
    tasks.put(++lastTask, new Task(plugin, task, now + delay, period));
    return lastTask;
  }

  public void cancelTask(int id) {
    tasks.remove(id);
  }
}
