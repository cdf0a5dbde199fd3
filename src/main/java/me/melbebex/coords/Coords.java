/*
 * Shows each opted-in player their coordinates, facing, biome, world time, slime-chunk status,
 * held-item durability and targeted block, on the action bar, a boss bar, or both. The coords
 * command toggles a player's UUID in toggle, and each move of a toggled player fills the
 * configured format strings and pushes them to the display. When action-bar fade is off and the
 * action bar is on, a repeating scheduler task resends the action bar, and its id is kept in
 * actionBarTasks. Boss bars are made per player on enable or join and kept in bb. Enable and
 * reload read the config into the decimal pattern and the target distance, and set the error flag
 * when the bar color name does not parse.
 */
package me.melbebex.coords;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Coords extends JavaPlugin implements CommandExecutor,Listener {
  
/**
 * Keyed by the Player object; entries are made in onEnable and onPlayerJoin and removed on quit.
 * The command, reload and move handler read the entry directly, so they expect one for each online
 * player.
 */
HashMap<Player, BossBar>bb = new HashMap<Player,BossBar>();
/**
 * Holds the scheduler task id per player; a present key is what stops addRunnable from scheduling
 * a second task for the same player.
 */
HashMap<Player, Integer>actionBarTasks = new HashMap<Player,Integer>();
/**
 * Holds UUIDs rather than Player objects, and quitting does not remove them, so a player who had
 * the display on still has it on after rejoining. Every add is guarded by a contains check, so a
 * UUID appears at most once.
 */
ArrayList<UUID>toggle = new ArrayList<UUID>();
/**
 * Set whenever BossBarColor fails to parse; reload clears it before checking again. While it is
 * set, a plain /coords only reports an error.
 */
Boolean error = false;
/**
 * Chooses whether the formatted text is also passed through PlaceholderAPI.setPlaceholders.
 */
Boolean usingPAPI;
/**
 * DecimalFormat pattern built from the "Decimals" setting, for example 0 gives "#" and 2 gives
 * "#.##".
 */
String Decimals = "#";
/**
 * This is read when the plugin instance is created and again by the reload command.
 */
int targetDistance = getConfig().getInt("Target Distance");

  /**
   * Order: detect PlaceholderAPI, make bars for players who are already online, then save the
   * default config, register the command and listener, and build the decimal pattern.
   */
  public void onEnable() {
    if(getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
      getLogger().info("You are using PlaceholderAPI! You are able to use Placeholders in the config file!");
      usingPAPI = true;
    }else {
      getLogger().warning("You are not using PlaceholdersAPI! PlaceholdersAPI is optional and not required. However, you will have more accessability if you are using PlaceholderAPI!");
      usingPAPI = false;
    }
    // Players online when the plugin enables fire no join event, so their bars are made here.
    for(Player online : Bukkit.getOnlinePlayers()) {
      try {
      // The name is upper-cased before BarColor.valueOf, so "red" is accepted; a name that is not
      // a BarColor constant throws IllegalArgumentException and lands in the catch.
      bb.put(online, Bukkit.createBossBar("", BarColor.valueOf(getConfig().getString("BossBarColor").toUpperCase()), BarStyle.SOLID));
      bb.get(online).setVisible(false);
      bb.get(online).addPlayer(online);
      }catch(IllegalArgumentException e) {
        error = true;
        // The player still gets a bar, in the default color, so later moves and reloads find one.
        bb.put(online, Bukkit.createBossBar("", BarColor.BLUE, BarStyle.SOLID));
        bb.get(online).setVisible(false);
        bb.get(online).addPlayer(online);
        getLogger().severe("Error! Invalid BossBarColor! Please change the BossBarColor to a correct color!");
        // The notice goes to every online player who has coords.reload or is op, and it repeats
        // once for each player whose bar fails in the outer loop.
        for(Player onlineplayer : Bukkit.getOnlinePlayers()) {
          if(onlineplayer.hasPermission("coords.reload") || onlineplayer.isOp()) {
            onlineplayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cInvalid Color Option in Config."));
          }
        }
      }
    }
      saveDefaultConfig();
      this.getCommand("coords").setExecutor(this);
      getServer().getPluginManager().registerEvents(this, this);
      Decimals = "#";
      // Worked example: Decimals 3 gives "#." and then three "#", so "#.###"; 0 or a negative
      // value leaves "#", so coordinates print as whole numbers.
      if(getConfig().getInt("Decimals") > 0) {
        Decimals = "#.";
      }
      for (int i=0;i<getConfig().getInt("Decimals");i++) {
        Decimals = Decimals + "#";
      }
    }
  
  /**
   * Takes each online player off their bar so it stops showing; a player with no bar entry is
   * skipped through the empty catch.
   */
  public void onDisable() {
    for(Player online : Bukkit.getOnlinePlayers()) {
      try {
        bb.get(online).removePlayer(online);
      }catch(NullPointerException e) {
        
      }
    }
  }
  
  /*
   * 
   * Commands Stuff
   * 
   */

  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    // Only a player sender reaches the toggle; the author and reload sections further down run for
    // any sender that gives one argument.
    if(sender instanceof Player) {
      Player p = (Player) sender;
      /*
       * 
       * Toggle Thing
       * 
       */ 
      UUID uuid = p.getUniqueId();
      if(!error) {
        if(args.length == 0) {
          if(p.hasPermission("coords.use")) {
            // Turning off hides the bar, stops the refresh task and drops its id, so a later
            // turn-on can schedule a fresh task.
            if(toggle.contains(uuid)) {
              toggle.remove(uuid);
              bb.get(p).setVisible(false);
              cancelRunnable(p);
              actionBarTasks.remove(p);
            for(String message : getConfig().getStringList("Disabled Message")) { 
              p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
              }
          } else {
            // With fade on, or with the action bar off, no task is started, so the action bar is
            // sent only from onPlayerMove and is not refreshed while the player stands still. The
            // boss bar is not shown here; the next move shows it.
            if(!getConfig().getBoolean("ActionBar Fade") && getConfig().getBoolean("ActionBar")) {
              addRunnable(p);
            }
              toggle.add(uuid);
              for(String message : getConfig().getStringList("Enabled Message")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
              }
              
            } 
          } else {
            for(String message : getConfig().getStringList("No Permission")) { 
              p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
              }
          }
        }
        
      }else {
        //Is an error
        if(args.length == 0) {
          // Only the no-argument toggle is refused; author and reload below still run, and a
          // reload can clear the flag.
          p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cAn error has occured. Please contact an administrator!"));
          getLogger().severe("Player tried to use /coords, however there is an Error! Invalid BossBarColor! Please change the BossBarColor to a correct color!");
        }
      } 
      }else {
        // A non-player sender with no arguments gets this message; with one argument it falls
        // through to author or reload.
        if (args.length < 1) {
          sender.sendMessage(ChatColor.RED + "Only Console can do /coords author and /coords reload!");
        }
      }
      /*
       * 
       * Author Section
       * 
       */
      if(args.length == 1) {
      if(args[0].equalsIgnoreCase("author")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aAuthor&7: &bsample_dev | Plugin_Developer"));
      }
    } 
      /*
       * 
       * Reload Section
       * 
       */
      if(args.length == 1) {
        // Reload order: reread the config, clear the error flag, recheck the bar color and
        // reconcile the refresh task for each online player, warn about the world name, then
        // rebuild the decimal pattern and target distance.
        if(args[0].equalsIgnoreCase("reload")) {
          if(sender.hasPermission("coords.reload")) {
        reloadConfig();
        error = false;
        sender.sendMessage(ChatColor.GREEN + "The config.yml has been reloaded!");
        for(Player online : Bukkit.getOnlinePlayers()) {
          try {
          // Recolors the existing bars in place rather than making new ones, so each player's
          // visibility and membership are kept.
          bb.get(online).setColor(BarColor.valueOf(getConfig().getString("BossBarColor").toUpperCase()));
          }catch(IllegalArgumentException e) {
            error = true;
            getLogger().severe("Error! Invalid BossBarColor! Please change the BossBarColor to a correct color!");
            for(Player onlinepeople : Bukkit.getOnlinePlayers()) {
              if(onlinepeople.hasPermission("coords.reload") || onlinepeople.isOp()) {
                onlinepeople.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cInvalid Color Option in Config."));
              }
            }
            }
          
          // Runs for each player even when the color failed. Toggled players get a task if fade is
          // off and the action bar is on; otherwise any task is cancelled and its id dropped.
          if(!getConfig().getBoolean("ActionBar Fade") && getConfig().getBoolean("ActionBar")) {
            if(toggle.contains(online.getUniqueId())) {
              addRunnable(online);
            }
          }else {
            cancelRunnable(online);
            actionBarTasks.remove(online);
          }
        }
        // Bukkit.getWorld returns null for an unknown name; getWorld(Player) then falls back to
        // the player's own world, which is what the warning tells the sender.
        if(Bukkit.getWorld(getConfig().getString("World Time")) == null) {
           getLogger().warning(getConfig().getString("World Time") + " is an invalid world! Please check if you have typed it correctly!");
           getLogger().warning("Using PlayerWorld until fixed!");
           sender.sendMessage(ChatColor.RED + getConfig().getString("World Time") + " is an invalid world! Please check if you have typed it correctly!");
           sender.sendMessage(ChatColor.RED + "Using PlayerWorld until fixed!");
        }
        Decimals = "#";
        if(getConfig().getInt("Decimals") > 0) {
          Decimals = "#.";
        }
        for (int i=0;i<getConfig().getInt("Decimals");i++) {
          Decimals = Decimals + "#";
        }
        // Used as the maximum distance for every getTargetBlock call in the two format methods.
        targetDistance = getConfig().getInt("Target Distance");
        return true;
          }else {
            for(String message : getConfig().getStringList("No Permission")) { 
              sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
              }
            return true;
          }
      }
      }
    // Returning true marks the command as handled, so Bukkit prints no usage text.
    return true;
  }
  
  /*
   * 
   *  Methods
   * 
   */

  public String capitalizeFully(String str) {
    // Splits on runs of whitespace, upper-cases the first character of each word and lower-cases
    // the rest, then rejoins with single spaces, so "SOUTH WEST" becomes "South West" and "true"
    // becomes "True".
    if(str == null || str.isEmpty()) return str;
    return Arrays.stream(str.split("\\s+")).map(t -> t.substring(0, 1).toUpperCase() + t.substring(1).toLowerCase()).collect(Collectors.joining(" "));
  }
  
  /*
  * This method is used to parse the time.
  * @param time The time to parse.
  * @return A string that holds the time in 12 hour format.
  * 
  */
  public String parse12Time(long time) {
    // World time runs 0 to 23999 ticks, with tick 0 at 6:00 and 1000 ticks per hour, so hours
    // starts between 6 and 29. For example, 13500 gives 19 hours and 30 minutes, so 7:30 PM, and
    // 18000 gives 24, which becomes 12 and then 0 and is shown as 12:00 AM.
    long hours = ((time / 1000) + 6);
    // The remainder within the hour scaled to 60, for example 250 ticks gives 15 minutes.
    long minutes = (((time % 1000) * 60) / 1000);
    String ampm = "AM"; // initial value
    if (hours >= 12) { // if 12 or later
        ampm = "PM";
        hours -= 12;
    }
    if (hours >= 12) { // check again
        hours -= 12; // for times past midnight
        ampm = "AM"; // reset to AM
    }
    if (hours == 0) {
        hours = 12; // change 0 hour to 12 so that we see 12:00 AM (midnight)
    }
    // Pads to two digits by keeping the last two characters, so 5 becomes "05" and 15 becomes "15"
    // (from "015").
    String mm = "0" + minutes;
    mm = mm.substring(mm.length() - 2, mm.length());
    return hours + ":" + mm + " " + ampm;
  }
  
  /*
   * This method is used to parse the time.
   * @param time The time to parse.
   * @return A string that holds the time in 24 hour format.
   * 
   */
    public String parse24Time(long time) {
      // Hours 24 to 29 wrap to 0 to 5, so 20000 ticks gives 26, then 2, and "2:00"; the hour
      // itself is not zero-padded.
      long hours = ((time / 1000) + 6);
      long minutes = (((time % 1000) * 60) / 1000);
      if(hours == 24) { hours = 0;}
      if(hours == 25) { hours = 1;}
      if(hours == 26) { hours = 2;}
      if(hours == 27) { hours = 3;}
      if(hours == 28) { hours = 4;}
      if(hours == 29) { hours = 5;}
      if(hours == 30) { hours = 6;}
      String mm = "0" + minutes;
      mm = mm.substring(mm.length() - 2, mm.length());
      return hours + ":" + mm;
    }
    public Boolean slimeChunk(Player p) {
      // Reports whether the chunk under the player is a slime chunk; the result is turned into the
      // "true"/"false" text of the slime-chunk placeholders.
      return p.getWorld().getChunkAt(p.getLocation()).isSlimeChunk();
    }
    /**
     * Returns the damage taken, meaning durability used, which %ITEM_DURA% subtracts from the
     * maximum; for an empty hand (AIR) the result is 0.
     */
    public int getDura(ItemStack item) {
      ItemMeta itMeta = item.getItemMeta();
      if(item.getType() == Material.AIR) {
        return 0;
      }
      return ((Damageable) itMeta).getDamage();
    }
    
    /**
     * Uses the player's cardinal BlockFace; any other face gives "Error!".
     */
    public String getFacingXZ(Player p) {
      if(p.getFacing()  == BlockFace.NORTH) {
        return "-Z";
      }
      if(p.getFacing()  == BlockFace.SOUTH) {
        return "+Z";
      }
      if(p.getFacing()  == BlockFace.EAST) {
        return "+X";
      }
      if(p.getFacing()  == BlockFace.WEST) {
        return "-X";
      }
      return "Error!";
    }
    
    /**
     * Bukkit yaw 0 faces south (+Z), 90 west, 180 north and 270 east; each direction covers a 45°
     * sector, and negative yaw is matched by the second range in each test. For example, yaw -100
     * falls in -112.5 to -67.5 and gives EAST. Because the tests run in order, a boundary value
     * such as 22.5 goes to the earlier branch (SOUTH).
     */
    public String getFacing(Player p) {
      double yaw = p.getLocation().getYaw();
        if ((yaw >= 337.5) || (yaw <= 22.5 && yaw >= 0) || (yaw >= -22.5 && yaw <= 0)
                || (yaw <= -337.5 && yaw <= 0)) {
            return "SOUTH";
        } else if ((yaw >= 22.5 && yaw <= 67.5) || (yaw <= -292.5 && yaw >= -337.5)) {
            return "SOUTH WEST";
        } else if ((yaw >= 67.5 && yaw <= 112.5) || (yaw <= -247.5 && yaw >= -292.5)) {
            return "WEST";
        } else if ((yaw >= 112.5 && yaw <= 157.5) || (yaw <= -202.5 && yaw >= -247.5)) {
            return "NORTH WEST";
        } else if ((yaw >= 157.5 && yaw <= 202.5) || (yaw <= -157.5 && yaw >= -202.5)) {
            return "NORTH";
        } else if ((yaw >= 202.5 && yaw <= 247.5) || (yaw <= -112.5 && yaw >= -157.5)) {
            return "NORTH EAST";
        } else if ((yaw >= 247.5 && yaw <= 292.5) || (yaw <= -67.5 && yaw >= -112.5)) {
            return "EAST";
        } else if ((yaw >= 292.5 && yaw <= 337.5) || (yaw <= -22.5 && yaw >= -67.5)) {
            return "SOUTH EAST";
        } else {
            return "Error!";
        }
    }
    
    /**
     * Compares getFacing's result case-insensitively against each name and calls getFacing again
     * for each test; an unmatched result gives "Error!".
     */
    public String getFacingAbb(Player p) {
      if(getFacing(p).equalsIgnoreCase("South")) {
        return "S";
      } else if(getFacing(p).equalsIgnoreCase("South West")) {
        return "SW";
      }
      else if(getFacing(p).equalsIgnoreCase("West")) {
        return "W";
      }
      else if(getFacing(p).equalsIgnoreCase("North West")) {
        return "NW";
      }
      else if(getFacing(p).equalsIgnoreCase("North")) {
        return "N";
      }
      else if(getFacing(p).equalsIgnoreCase("North East")) {
        return "NE";
      }
      else if(getFacing(p).equalsIgnoreCase("East")) {
        return "E";
      }
      else if(getFacing(p).equalsIgnoreCase("South East")) {
        return "SE";
      }
      return "Error!";
    }
    
    /**
     * The "World Time" setting "PlayerTime", or any name Bukkit cannot find, uses the player's own
     * world; a valid name makes every player see that one world's clock.
     */
    public World getWorld(Player p) {
      if(getConfig().getString("World Time").equals("PlayerTime")) {
        return p.getWorld();
      }
      if(Bukkit.getWorld(getConfig().getString("World Time")) == null) {
        return p.getWorld();
      }
      return Bukkit.getWorld(getConfig().getString("World Time"));
    }
    
    public String getBlockName(Material m) {
      // Builds "block.<namespace>.<key>" and strips "block.minecraft.", so minecraft:oak_log
      // becomes "oak log"; other namespaces keep the "block.<namespace>." prefix.
      return ("block." + m.getKey().getNamespace() + '.' + m.getKey().getKey()).replace("block.minecraft.", "").replace("_", " ");
    }
    
    public String getDecimal(Double d) {
      // A new DecimalFormat is built from the current pattern on each call; with "#.#", 64.0
      // prints as "64" because "#" digits drop trailing zeros.
      return new DecimalFormat(Decimals).format(d);
    }
    
    public String actionBarFormat(Player p) {
      // Each token is replaced in turn in the "ActionBar Format" string, and & color codes are
      // translated only after all substitutions. Facing, biome, slime chunk and the target-block
      // ray trace are recomputed separately for each token that uses them.
      return ChatColor.translateAlternateColorCodes('&', getConfig().getString("ActionBar Format").replace("%X%", getDecimal(p.getLocation().getX())).replace("%Y%", getDecimal(p.getLocation().getY())).replace("%Z%", getDecimal(p.getLocation().getZ())).replace("%UPPER_CASE_FACING%", getFacing(p)).replace("%LOWER_CASE_FACING%", getFacing(p).toLowerCase()).replace("%FACING%", capitalizeFully(getFacing(p))).replace("%FACING_ABBREVIATION%", getFacingAbb(p)).replace("%YAW%", ((int)p.getLocation().getYaw()) + "").replace("%PITCH%", ((int)p.getLocation().getPitch()) + "").replace("%BIOME%", capitalizeFully(p.getLocation().getBlock().getBiome().toString().replace("_", " "))).replace("%UPPER_CASE_BIOME%", p.getLocation().getBlock().getBiome().toString().replace("_", " ")).replace("%LOWER_CASE_BIOME%", p.getLocation().getBlock().getBiome().toString().toLowerCase().replace("_", " ")).replace("%12_WORLD_TIME%", parse12Time(getWorld(p).getTime())).replace("%24_WORLD_TIME%", parse24Time(getWorld(p).getTime())).replace("%LOWER_CASE_SLIME_CHUNK%", slimeChunk(p).toString()).replace("%UPPER_CASE_SLIME_CHUNK%", slimeChunk(p).toString().toUpperCase()).replace("%SLIME_CHUNK%", capitalizeFully(slimeChunk(p).toString())).replace("%ITEM_DURA%", (p.getInventory().getItemInMainHand().getType().getMaxDurability() - getDura(p.getInventory().getItemInMainHand())) + " / " + p.getInventory().getItemInMainHand().getType().getMaxDurability()).replace("%FACING_XZ%", getFacingXZ(p)).replace("%TARGET_BLOCK%", capitalizeFully(getBlockName((p.getTargetBlock(null, targetDistance).getType())))).replace("%UPPER_CASE_TARGET_BLOCK%", getBlockName((p.getTargetBlock(null, targetDistance).getType())).toUpperCase()).replace("%LOWER_CASE_TARGET_BLOCK%", getBlockName((p.getTargetBlock(null, targetDistance).getType())).toLowerCase()).replace("%TARGET_X%", p.getTargetBlock(null, targetDistance).getLocation().getBlockX() + "").replace("%TARGET_Y%", p.getTargetBlock(null, targetDistance).getLocation().getBlockY() + "").replace("%TARGET_Z%", p.getTargetBlock(null, targetDistance).getLocation().getBlockZ() + ""));
    }
    
    public String bossBarFormat(Player p) {
      // Same token set as actionBarFormat but read from "BossBar Format"; a token added to one
      // must be added to the other to work on both displays.
      return ChatColor.translateAlternateColorCodes('&', getConfig().getString("BossBar Format").replace("%X%", getDecimal(p.getLocation().getX())).replace("%Y%", getDecimal(p.getLocation().getY())).replace("%Z%", getDecimal(p.getLocation().getZ())).replace("%UPPER_CASE_FACING%", getFacing(p)).replace("%LOWER_CASE_FACING%", getFacing(p).toLowerCase()).replace("%FACING%", capitalizeFully(getFacing(p))).replace("%FACING_ABBREVIATION%", getFacingAbb(p)).replace("%YAW%", ((int)p.getLocation().getYaw()) + "").replace("%PITCH%", ((int)p.getLocation().getPitch()) + "").replace("%BIOME%", capitalizeFully(p.getLocation().getBlock().getBiome().toString().replace("_", " "))).replace("%UPPER_CASE_BIOME%", p.getLocation().getBlock().getBiome().toString().replace("_", " ")).replace("%LOWER_CASE_BIOME%", p.getLocation().getBlock().getBiome().toString().toLowerCase().replace("_", " ")).replace("%12_WORLD_TIME%", parse12Time(getWorld(p).getTime())).replace("%24_WORLD_TIME%", parse24Time(getWorld(p).getTime())).replace("%LOWER_CASE_SLIME_CHUNK%", slimeChunk(p).toString()).replace("%UPPER_CASE_SLIME_CHUNK%", slimeChunk(p).toString().toUpperCase()).replace("%SLIME_CHUNK%", capitalizeFully(slimeChunk(p).toString())).replace("%ITEM_DURA%", (p.getInventory().getItemInMainHand().getType().getMaxDurability() - getDura(p.getInventory().getItemInMainHand())) + " / " + p.getInventory().getItemInMainHand().getType().getMaxDurability()).replace("%FACING_XZ%", getFacingXZ(p)).replace("%TARGET_BLOCK%", capitalizeFully(getBlockName((p.getTargetBlock(null, targetDistance).getType())))).replace("%UPPER_CASE_TARGET_BLOCK%", getBlockName((p.getTargetBlock(null, targetDistance).getType())).toUpperCase()).replace("%LOWER_CASE_TARGET_BLOCK%", getBlockName((p.getTargetBlock(null, targetDistance).getType())).toLowerCase()).replace("%TARGET_X%", p.getTargetBlock(null, targetDistance).getLocation().getBlockX() + "").replace("%TARGET_Y%", p.getTargetBlock(null, targetDistance).getLocation().getBlockY() + "").replace("%TARGET_Z%", p.getTargetBlock(null, targetDistance).getLocation().getBlockZ() + ""));
    }
    
    /*
     * 
     * Events
     * 
     */
    
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
      // Does work only for toggled players. With PlaceholderAPI, this plugin's tokens are replaced
      // first and the rest go to setPlaceholders. The action bar is sent on each move even when a
      // repeating task also sends it.
      if(toggle.contains(e.getPlayer().getUniqueId())) {
    /*
     * 
     * ActionBar Stuff
     * 
     */
        if(usingPAPI) {
          if(getConfig().getBoolean("ActionBar")) {
            e.getPlayer().spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(PlaceholderAPI.setPlaceholders(e.getPlayer(), actionBarFormat(e.getPlayer()))));
      }
      
      /*
       * 
       * BossBar Stuff
       * 
       */
      if(getConfig().getBoolean("BossBar")){
        // Bar visibility is set from the BossBar setting on each move, so changing that setting
        // and reloading takes effect on the player's next move.
        bb.get(e.getPlayer()).setTitle(PlaceholderAPI.setPlaceholders(e.getPlayer(), bossBarFormat(e.getPlayer())));
        bb.get(e.getPlayer()).setVisible(true);
      }else{
        bb.get(e.getPlayer()).setVisible(false);
      }
        } else {
          if(getConfig().getBoolean("ActionBar")) {
            e.getPlayer().spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(actionBarFormat(e.getPlayer())));
      }
      
      /*
       * 
       * BossBar Stuff
       * 
       */
      if(getConfig().getBoolean("BossBar")){
        bb.get(e.getPlayer()).setTitle(bossBarFormat(e.getPlayer()));
        bb.get(e.getPlayer()).setVisible(true);
      }else{
        bb.get(e.getPlayer()).setVisible(false);
      }
        }
      }   
 }
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
      // Replaces any bar already stored for this Player key with a new hidden bar in the
      // configured color.
      try {
      bb.put(e.getPlayer(), Bukkit.createBossBar("", BarColor.valueOf(getConfig().getString("BossBarColor").toUpperCase()), BarStyle.SOLID));
      }catch(IllegalArgumentException exc) {
        error = true;
        bb.put(e.getPlayer(), Bukkit.createBossBar("", BarColor.BLUE, BarStyle.SOLID));
        getLogger().severe("Error! Invalid BossBarColor! Please change the BossBarColor to a correct color!");
        for(Player onlinepeople : Bukkit.getOnlinePlayers()) {
          if(onlinepeople.hasPermission("coords.reload") || onlinepeople.isOp()) {
            onlinepeople.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cInvalid Color Option in Config."));
          }
        }
      }
      // This runs even when the color failed to parse; the bar then has the default color until a
      // reload sets a valid one.
      bb.get(e.getPlayer()).setVisible(false);
      bb.get(e.getPlayer()).addPlayer(e.getPlayer());
      // The contains check keeps the UUID from being added twice, since toggle keeps entries
      // across quit and rejoin.
      if(getConfig().getBoolean("Enable On Join") && !toggle.contains(e.getPlayer().getUniqueId())) {
        toggle.add(e.getPlayer().getUniqueId());
      }
      if(toggle.contains(e.getPlayer().getUniqueId())) {
        if(!getConfig().getBoolean("ActionBar Fade") && getConfig().getBoolean("ActionBar")) {
          addRunnable(e.getPlayer());
        }
      }
    }
    
    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e) {
      // Only the bar entry is dropped; the UUID stays in toggle. The task is cancelled only under
      // the same settings that schedule it.
      bb.remove(e.getPlayer());
      if(toggle.contains(e.getPlayer().getUniqueId())) {
        if(!getConfig().getBoolean("ActionBar Fade") && getConfig().getBoolean("ActionBar") && actionBarTasks.containsKey(e.getPlayer())) {
          cancelRunnable(e.getPlayer());
          actionBarTasks.remove(e.getPlayer());
        }
      }
    }
    
    public void addRunnable(Player player) {
      if(!(actionBarTasks.containsKey(player))) {
        // Runs on the main thread, first at once (delay 0) and then every 10 ticks, resending the
        // action bar for the captured Player object until the task is cancelled.
        int taskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
          public void run() {
          if(usingPAPI) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(PlaceholderAPI.setPlaceholders(player, actionBarFormat(player))));
          }else {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(actionBarFormat(player)));
          }
         }
        }, 0L, 10L);
        // Storing the id is what makes the containsKey guard above stop a second task for this
        // player.
        actionBarTasks.put(player, taskID);
      }
    }
    
    /**
     * The entry in actionBarTasks is left in place; callers that need addRunnable to schedule again
     * must remove it themselves.
     */
    public void cancelRunnable(Player player) {
      if(actionBarTasks.containsKey(player)) {
        // Does nothing for a player with no stored task.
        Bukkit.getScheduler().cancelTask(actionBarTasks.get(player));
      }
    }
}
