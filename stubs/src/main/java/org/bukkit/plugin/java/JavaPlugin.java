// Stand-in for the server's API: a plug-in, with its config under plugins/<name>/ and the commands of its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/**
 * Its constructor takes its name, commands and class loader from the Server's loading fields,
 * which Server.load sets just before; Bukkit instead gets them from its plugin class loader.
 */
public class JavaPlugin {
  final ClassLoader loader;
  final File configFile;
  final Logger logger;
  final Map<String, PluginCommand> commands = new HashMap<>();
  FileConfiguration config;

  public JavaPlugin() {
    Server server = Bukkit.getServer();
    String name = (String) server.loading.get("name");
    loader = server.loader;
    configFile = new File(server.folder, "plugins/" + name + "/config.yml");
    ((Map<?, ?>) server.loading.getOrDefault("commands", Map.of())).keySet().forEach(c -> commands.put((String) c, new PluginCommand()));
    logger = new Logger(name, null) {
      public void log(LogRecord r) {
        // The message is printed as given, without filling {0}-style parameters as a Bukkit log
        // formatter would.
        server.print("[" + r.getLevel() + "] [" + name + "] " + r.getMessage());
      }
    };
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public Server getServer() {
    return Bukkit.getServer();
  }

  public Logger getLogger() {
    return logger;
  }

  public PluginCommand getCommand(String name) {
    return commands.get(name);
  }

  public FileConfiguration getConfig() {
    if (config == null) {
      reloadConfig();
    }
    return config;
  }

  public void reloadConfig() {
    try {
      config = new FileConfiguration(configFile.exists() ? yaml(configFile.toURI().toURL()) : Map.of(), yaml(loader.getResource("config.yml")));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void saveDefaultConfig() {
    if (!configFile.exists()) {
      configFile.getParentFile().mkdirs();
      try (InputStream in = loader.getResource("config.yml").openStream()) {
        Files.copy(in, configFile.toPath());
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  static Map<?, ?> yaml(URL url) throws IOException {
    if (url == null) {
      return Map.of();
    }
    try (InputStream in = url.openStream()) {
      Map<?, ?> map = new Yaml().load(in);
      return map == null ? Map.of() : map;
    }
  }
}
