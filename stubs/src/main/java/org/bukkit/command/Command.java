// Stand-in for the server's API: a command.
package org.bukkit.command;

public class Command {
}
