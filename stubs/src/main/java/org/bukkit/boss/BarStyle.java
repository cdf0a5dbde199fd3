// Stand-in for the server's API: boss bar styles.
package org.bukkit.boss;

public enum BarStyle {
  SOLID
}
