// Stand-in for the server's API: a few biomes.
package org.bukkit.block;

public enum Biome {
  PLAINS, DESERT, DARK_FOREST
}
