// Stand-in for the server's API: a player's inventory, the main hand alone.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
  public ItemStack mainHand = new ItemStack(Material.AIR, 0);

  public ItemStack getItemInMainHand() {
    return mainHand;
  }
}
