// Stand-in for the server's API: static access to the running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * Static calls reach the last Server built; createBossBar ignores the style.
 */
public class Bukkit {
  static Server server;

  public static Server getServer() {
    return server;
  }

  public static Collection<Player> getOnlinePlayers() {
    return server.players.values();
  }

  public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
    return new BossBar(title, color);
  }

  public static World getWorld(String name) {
    return server.worlds.get(name);
  }

  public static Server getScheduler() {
    return server;
  }
}
