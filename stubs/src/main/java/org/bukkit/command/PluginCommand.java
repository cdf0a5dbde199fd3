// Stand-in for the server's API: a command that a plug-in declares in plugin.yml.
package org.bukkit.command;

public class PluginCommand extends Command {
  public CommandExecutor executor;

  public void setExecutor(CommandExecutor executor) {
    this.executor = executor;
  }
}
