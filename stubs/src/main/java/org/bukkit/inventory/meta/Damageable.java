// Stand-in for the server's API: the meta of an item that takes damage.
package org.bukkit.inventory.meta;

public class Damageable extends ItemMeta {
  final int damage;

  public Damageable(int damage) {
    this.damage = damage;
  }

  public int getDamage() {
    return damage;
  }
}
