// Stand-in for the server's API: the block at a position, air unless set.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
  final World world;
  final int x, y, z;

  public Block(World world, int x, int y, int z) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Material getType() {
    return world.blocks.getOrDefault(List.of(x, y, z), Material.AIR);
  }

  public Biome getBiome() {
    return world.biome;
  }

  public Location getLocation() {
    return new Location(world, x, y, z, 0, 0);
  }
}
