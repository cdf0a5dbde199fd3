// Stand-in for the server's API: boss bar colours.
package org.bukkit.boss;

public enum BarColor {
  PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
