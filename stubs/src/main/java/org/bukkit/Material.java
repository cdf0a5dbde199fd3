// Stand-in for the server's API: a few blocks and tools.
package org.bukkit;

public enum Material {
  AIR(0), STONE(0), STONE_BRICKS(0), DIAMOND_PICKAXE(1561);

  final short maxDurability;

  Material(int maxDurability) {
    this.maxDurability = (short) maxDurability;
  }

  public NamespacedKey getKey() {
    return new NamespacedKey("minecraft", name().toLowerCase());
  }

  public short getMaxDurability() {
    return maxDurability;
  }
}
