// Stand-in for the server's API: a world with its time, blocks, biome and slime chunks.
package org.bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Biome;

public class World {
  long time;
  public Biome biome = Biome.PLAINS;
  public final Map<List<Integer>, Material> blocks = new HashMap<>();
  final Set<List<Integer>> slimeChunks = new HashSet<>();

  public long getTime() {
    return time;
  }

  public Chunk getChunkAt(Location l) {
    return new Chunk(slimeChunks.contains(List.of(l.getBlockX() >> 4, l.getBlockZ() >> 4)));
  }
}
