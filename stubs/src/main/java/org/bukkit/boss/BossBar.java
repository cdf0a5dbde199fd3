// Stand-in for the server's API: a boss bar; its players are told each change they see.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * A class here, unlike Bukkit's BossBar interface, that prints each new colour-and-title or hidden
 * state to its players.
 */
public class BossBar {
  String title, shown;
  BarColor color;
  boolean visible = true;
  final List<Player> players = new ArrayList<>();

  public BossBar(String title, BarColor color) {
    this.title = title;
    this.color = color;
  }

  public void setTitle(String title) {
    this.title = title;
    show();
  }

  public void setColor(BarColor color) {
    this.color = color;
    show();
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    show();
  }

  public void addPlayer(Player p) {
    players.add(p);
  }

  public void removePlayer(Player p) {
    if (players.remove(p) && visible) {
      p.print(" boss bar", "hidden");
    }
  }

  void show() {
    String now = visible ? color + " " + title : "hidden";
    if (!now.equals(shown)) {
      shown = now;
      players.forEach(p -> p.print(" boss bar", now));
    }
  }
}
