// Stand-in for the server's API: an online player.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * Unlike Bukkit, hasPermission checks only op or an exactly granted name, and the UUID is derived
 * from the name alone.
 */
public class Player extends CommandSender {
  public boolean op;
  public final Set<String> permissions = new HashSet<>();
  public Location location;
  final PlayerInventory inventory = new PlayerInventory();

  public Player(String name, Location location) {
    super(name);
    this.location = location;
  }

  public UUID getUniqueId() {
    return UUID.nameUUIDFromBytes(name.getBytes());
  }

  public boolean isOp() {
    return op;
  }

  public boolean hasPermission(String permission) {
    return op || permissions.contains(permission);
  }

  public World getWorld() {
    return location.world;
  }

  public Location getLocation() {
    return location;
  }

  public BlockFace getFacing() {
    return BlockFace.values()[Math.floorMod(Math.round(location.getYaw() / 90), 4)];
  }

  public PlayerInventory getInventory() {
    return inventory;
  }

  /**
   * The transparent set is ignored here; Bukkit treats its materials, or air when it is null, as
   * see-through.
   */
  public Block getTargetBlock(Set<Material> transparent, int max) {
    double yaw = Math.toRadians(location.getYaw()), pitch = Math.toRadians(location.getPitch());
    Block b = null;
    for (int i = 0; i <= max * 20; i++) {
      double d = i / 20.0;
      b = new Location(location.world, location.getX() - Math.sin(yaw) * Math.cos(pitch) * d, location.getY() + 1.62 - Math.sin(pitch) * d,
          location.getZ() + Math.cos(yaw) * Math.cos(pitch) * d, 0, 0).getBlock();
      if (b.getType() != Material.AIR) {
        break;
      }
    }
    return b;
  }

  public Spigot spigot() {
    return new Spigot();
  }

  public class Spigot {
    public void sendMessage(ChatMessageType type, BaseComponent... components) {
      print(" action bar", BaseComponent.toLegacyText(components));
    }
  }
}
