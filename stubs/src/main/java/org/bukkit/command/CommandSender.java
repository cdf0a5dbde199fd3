// Stand-in for the server's API: who sends a command; as itself, the console, which has every permission.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender {
  public final String name;

  public CommandSender(String name) {
    this.name = name;
  }

  public void print(String kind, String text) {
    Bukkit.getServer().print("[" + name + kind + "] " + text);
  }

  public void sendMessage(String message) {
    print("", message);
  }

  public boolean hasPermission(String permission) {
    return true;
  }
}
