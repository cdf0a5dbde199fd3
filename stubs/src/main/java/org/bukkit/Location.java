// Stand-in for the server's API: a position in a world.
package org.bukkit;

import org.bukkit.block.Block;

/**
 * Immutable, unlike Bukkit's Location, whose coordinates and angles have setters.
 */
public class Location {
  public final World world;
  final double x, y, z;
  final float yaw, pitch;

  public Location(World world, double x, double y, double z, float yaw, float pitch) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
    this.yaw = yaw;
    this.pitch = pitch;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  public float getYaw() {
    return yaw;
  }

  public float getPitch() {
    return pitch;
  }

  public int getBlockX() {
    return (int) Math.floor(x);
  }

  public int getBlockY() {
    return (int) Math.floor(y);
  }

  public int getBlockZ() {
    return (int) Math.floor(z);
  }

  public Block getBlock() {
    return new Block(world, getBlockX(), getBlockY(), getBlockZ());
  }
}
