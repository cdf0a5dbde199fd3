// Stand-in for the server's API: the event fired when a player moves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {
  public PlayerMoveEvent(Player player) {
    super(player);
  }
}
