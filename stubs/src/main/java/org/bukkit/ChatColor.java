// Stand-in for the server's API: colour codes in their section-sign form.
package org.bukkit;

public enum ChatColor {
  GREEN('a'), RED('c');

  final char code;

  ChatColor(char code) {
    this.code = code;
  }

  public String toString() {
    return "\u00a7" + code;
  }

  public static String translateAlternateColorCodes(char alt, String text) {
    return text.replaceAll("(?i)" + java.util.regex.Pattern.quote("" + alt) + "([0-9a-fk-or])", "\u00a7$1");
  }
}
