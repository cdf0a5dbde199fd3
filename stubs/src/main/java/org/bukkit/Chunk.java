// Stand-in for the server's API: a chunk.
package org.bukkit;

public class Chunk {
  final boolean slime;

  Chunk(boolean slime) {
    this.slime = slime;
  }

  public boolean isSlimeChunk() {
    return slime;
  }
}
