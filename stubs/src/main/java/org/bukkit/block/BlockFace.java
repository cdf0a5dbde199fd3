// Stand-in for the server's API: the horizontal faces, in the order of their yaw.
package org.bukkit.block;

public enum BlockFace {
  SOUTH, WEST, NORTH, EAST
}
