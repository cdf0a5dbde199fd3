// Stand-in for the server's API: an item with its damage.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
  final Material type;
  final int damage;

  public ItemStack(Material type, int damage) {
    this.type = type;
    this.damage = damage;
  }

  public Material getType() {
    return type;
  }

  public ItemMeta getItemMeta() {
    return new Damageable(damage);
  }
}
