/*
 * Drives the Coords plug-in end to end on the stub Server: each test writes a config.yml into a
 * temporary folder, starts a server, feeds it console lines such as join, move, tick and coords,
 * and compares the lines it printed. start builds a fresh Server, on also joins Steve with
 * coords.use and turns his display on, run returns only the output of the lines it was given, and
 * actionBar keeps the last action-bar text. After config.yml changes mid-test, a coords reload
 * line is needed before the plug-in sees the new values.
 */
package me.melbebex.coords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoordsTest {
  /**
   * Start of each action-bar line printed for Steve, including the §f that leads the text;
   * actionBar strips it.
   */
  static final String AB = "[Steve action bar] §f";
  /**
   * Minimal formats, so the action bar shows a and the boss bar shows b, which keeps expected
   * lines short.
   */
  static final String SHORT = "ActionBar Format: a\nBossBar Format: b\n";
  @TempDir
  File dir;
  /**
   * Replaced by every start, and Bukkit's static server points at the newest one, so run and
   * actionBar always act on the latest.
   */
  Server server;

  /**
   * Writes yaml where the plug-in reads its config; a change made mid-test takes effect only after
   * a coords reload line.
   */
  void config(String yaml) throws IOException {
    File file = new File(dir, "plugins/Coords/config.yml");
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), yaml);
  }

  // Loads the plug-in from target/classes through its plugin.yml, with yaml (if any) as plugins/Coords/config.yml.
  List<String> start(boolean papi, String yaml, String... lines) throws IOException {
    // A null yaml leaves no file, and the first test checks that the plug-in then writes one.
    if (yaml != null) {
      config(yaml);
    }
    // Enabling happens inside the constructor, so its log lines land in server.out before run
    // starts counting and are reachable only through server.out.
    server = new Server(dir, papi, List.of(new File("target/classes")));
    return run(lines);
  }

  /**
   * The setup output is dropped because the second run counts from after it, so the caller sees
   * the output of lines alone.
   */
  List<String> on(String yaml, String... lines) throws IOException {
    start(false, yaml, "join Steve", "perm Steve coords.use", "as Steve coords");
    return run(lines);
  }

  List<String> run(String... lines) {
    // Index before these lines, so the returned view holds only what they printed.
    int from = server.out.size();
    for (String line : lines) {
      server.run(line);
    }
    return server.out.subList(from, server.out.size());
  }

  String actionBar(String... lines) {
    List<String> out = run(lines);
    // Keeps the last action-bar line with its prefix removed, or none when no line was printed.
    return out.stream().filter(l -> l.startsWith(AB)).reduce((a, b) -> b).orElse("none").replace(AB, "");
  }

  @Test
  void enableSavesConfigRegistersAndGivesOnlinePlayersABar() throws IOException {
    List<String> out = start(false, null, "join Steve", "reload", "perm Steve coords.use", "as Steve coords", "move Steve 0 64 0 0 0");
    assertTrue(new File(dir, "plugins/Coords/config.yml").exists());
    // Index 0 of all output comes from enabling without a PlaceholderAPI plug-in loaded.
    assertTrue(server.out.get(0).startsWith("[WARNING] [Coords] You are not using PlaceholdersAPI!"));
    assertEquals("[Steve] §aCoords enabled!", out.get(1));
    assertTrue(out.get(2).startsWith("[Steve action bar] §aXYZ: §f0 64 0"));
    assertTrue(out.get(3).startsWith("[Steve boss bar] BLUE §bPlains"));
  }

  @Test
  void coordsTogglesTheDisplayWithPermission() throws IOException {
    // The first coords is refused for lack of coords.use; the third hides the boss bar, and tick
    // 20 prints nothing, so the repeating action bar has stopped too.
    assertEquals(List.of("[Steve] §cYou do not have permission to do that!", "[Steve] §aCoords enabled!", AB + "a", "[Steve boss bar] BLUE b",
        "[Steve boss bar] hidden", "[Steve] §cCoords disabled!"), start(false, SHORT, "join Steve", "as Steve coords", "perm Steve coords.use",
        "as Steve coords", "move Steve 0 64 0 0 0", "as Steve coords", "tick 20"));
  }

  @Test
  void moveShowsEveryPlaceholder() throws IOException {
    String format = "%X% %Y% %Z%|%UPPER_CASE_FACING%|%LOWER_CASE_FACING%|%FACING%|%FACING_ABBREVIATION%|%FACING_XZ%|%YAW%|%PITCH%|"
        + "%BIOME%|%UPPER_CASE_BIOME%|%LOWER_CASE_BIOME%|%12_WORLD_TIME%|%24_WORLD_TIME%|%SLIME_CHUNK%|%UPPER_CASE_SLIME_CHUNK%|"
        + "%LOWER_CASE_SLIME_CHUNK%|%ITEM_DURA%|%TARGET_BLOCK%|%UPPER_CASE_TARGET_BLOCK%|%LOWER_CASE_TARGET_BLOCK%|%TARGET_X% %TARGET_Y% %TARGET_Z%";
    // &f is a YAML anchor on the quoted format and *f its alias, so both bars get the same string.
    String yaml = "ActionBar Format: &f '" + format + "'\nBossBar Format: *f\n";
    String[] lines = {"block 0 65 5 stone_bricks", "biome dark_forest", "slime 0 0", "time world 6500", "hold Steve diamond_pickaxe 10",
        "move Steve 0.5 64 0.5 0 0"};
    // Traced from the setup: yaw 0 faces south (+Z); 6500 ticks is 12:30; x 0.5 and z 0.5 lie in
    // slime chunk 0,0; max 1561 minus damage 10 is 1551; from eye height at z 0.5 the ray meets
    // the stone bricks at 0 65 5.
    String shown = "0.5 64 0.5|SOUTH|south|South|S|+Z|0|0|Dark Forest|DARK FOREST|dark forest|12:30 PM|12:30|True|TRUE|true|"
        + "1551 / 1561|Stone Bricks|STONE BRICKS|stone bricks|0 65 5";
    assertEquals(List.of(AB + shown, "[Steve boss bar] BLUE " + shown), on(yaml, lines));
    // BossBar: false drops the boss bar line and leaves the action bar as it was.
    assertEquals(List.of(AB + shown), on(yaml + "BossBar: false", lines));
  }

  @Test
  void actionBarRepeatsEveryTenTicksUnlessItFades() throws IOException {
    assertEquals(3, on(SHORT, "tick 25").size());
    // With ActionBar Fade the same 25 ticks print nothing at all.
    assertEquals(List.of(), on(SHORT + "ActionBar Fade: true", "tick 25"));
  }

  @Test
  void placeholderApiFillsBothFormats() throws IOException {
    // op replaces coords.use here, since an op passes every permission check in the stub Player.
    start(true, "ActionBar Format: '%player_name% a'\nBossBar Format: '%player_name% b'", "join Steve", "op Steve", "as Steve coords");
    assertEquals(List.of(AB + "Steve a", "[Steve boss bar] BLUE Steve b"), run("move Steve 0 64 0 0 0"));
    // With a PlaceholderAPI plug-in loaded first, the enable log reports it instead of warning.
    assertTrue(server.out.get(0).startsWith("[INFO] [Coords] You are using PlaceholderAPI!"));
  }

  @Test
  void authorAnswersPlayersAndConsole() throws IOException {
    // An empty config.yml parses to no values, so every key falls back to the jar's own
    // config.yml.
    assertEquals(List.of("[Steve] §aAuthor§7: §bsample_dev | Plugin_Developer", "[CONSOLE] §aAuthor§7: §bsample_dev | Plugin_Developer"),
        start(false, "", "join Steve", "as Steve coords author", "coords author"));
  }

  @Test
  void reloadReadsTheConfigAgain() throws IOException {
    String yaml = "ActionBar Format: '%TARGET_BLOCK%'\nBossBar Format: b\n";
    on(yaml, "block 0 65 5 stone", "move Steve 0 64 0 0 0");
    // Reload needs more than the coords.use Steve holds, while the console passes every permission
    // check.
    assertEquals(List.of("[Steve] §cYou do not have permission to do that!"), run("as Steve coords reload"));
    // Target Distance 3 puts the block at 0 65 5 out of reach, nowhere is not a world, and Fade
    // stops the timed action bar.
    config(yaml + "BossBarColor: red\nTarget Distance: 3\nWorld Time: nowhere\nActionBar Fade: true");
    List<String> out = run("coords reload", "move Steve 0 64 0 0 0", "tick 20");
    assertEquals(List.of("[CONSOLE] §aThe config.yml has been reloaded!", "[Steve boss bar] RED b",
        "[WARNING] [Coords] nowhere is an invalid world! Please check if you have typed it correctly!"), out.subList(0, 3));
    // Entries 3 to 5 are left unchecked; the last one must be Air, the target cut short by the new
    // distance.
    assertEquals(List.of(AB + "Air"), out.subList(6, out.size()));
    config(yaml);
    // Restoring the file without Fade brings back the repeating action bar, twice within 15 ticks.
    assertEquals(2, run("coords reload", "tick 15").stream().filter(l -> l.startsWith(AB)).count());
  }

  @Test
  void invalidBossBarColorRefusesCoordsUntilFixed() throws IOException {
    start(false, "", "join Steve", "op Steve");
    // nope is not a bar colour, so after the reload coords answers with the two error lines.
    config("BossBarColor: nope");
    List<String> out = run("coords reload", "as Steve coords");
    assertTrue(out.contains("[Steve] §cInvalid Color Option in Config."));
    assertTrue(out.contains("[Steve] §cAn error has occured. Please contact an administrator!"));
    // An empty file falls back to the jar defaults, and coords works again.
    config("");
    assertTrue(run("coords reload", "as Steve coords").contains("[Steve] §aCoords enabled!"));
    config(SHORT + "BossBarColor: nope");
    // Even with the bad colour in the file, the test expects a rejoined op to get a BLUE boss bar
    // on moving.
    assertTrue(run("coords reload", "quit Steve", "join Steve", "op Steve", "move Steve 0 64 0 0 0").contains("[Steve boss bar] BLUE b"));
    // A full reload re-enables the plug-in while the colour is still bad; the coords reload with
    // SHORT must then recover.
    run("reload");
    config(SHORT);
    assertTrue(run("coords reload", "as Steve coords", "move Steve 0 64 0 0 0").contains("[Steve boss bar] BLUE b"));
  }

  @Test
  void joinStartsAndQuitStopsTheDisplay() throws IOException {
    String yaml = SHORT + "Enable On Join: true";
    // Enable On Join shows the display from the join on: tick 1 and the move each print the action
    // bar, the move also the boss bar, and after quit 20 ticks print nothing.
    assertEquals(List.of(AB + "a", AB + "a", "[Steve boss bar] BLUE b"), start(false, yaml, "join Steve", "tick 1", "move Steve 0 64 0 0 0",
        "quit Steve", "tick 20"));
    // Joining again turns the display on, so this coords toggles it off.
    assertEquals(List.of("[Steve] §cCoords disabled!"), run("join Steve", "perm Steve coords.use", "as Steve coords", "move Steve 0 64 0 0 0"));
  }

  @Test
  void consoleCoordsWithoutArgumentIsRefused() throws IOException {
    // Although the console passes permission checks, a bare coords from it is refused.
    assertEquals(List.of("[CONSOLE] §cOnly Console can do /coords author and /coords reload!"), start(false, "", "coords"));
  }

  @Test
  void disableTakesPlayersOffTheirBars() throws IOException {
    // stop disables the plug-in, which takes Steve off his boss bar and so prints hidden.
    assertEquals(List.of(AB + "a", "[Steve boss bar] BLUE b", "[Steve boss bar] hidden"), on(SHORT, "move Steve 0 64 0 0 0", "stop"));
  }

  @Test
  void worldTimeIn12And24Hours() throws IOException {
    on("ActionBar Format: '%12_WORLD_TIME% %24_WORLD_TIME%'");
    // Tick 0 is 6:00 and every 1000 ticks is an hour: 6500 gives 12:30, 12000 gives 18:00, and
    // 18000 wraps to 0:00, shown as 12:00 AM.
    String[][] cases = {{"0", "6:00 AM 6:00"}, {"6000", "12:00 PM 12:00"}, {"6500", "12:30 PM 12:30"}, {"12000", "6:00 PM 18:00"},
        {"18000", "12:00 AM 0:00"}, {"23999", "5:59 AM 5:59"}};
    for (String[] c : cases) {
      assertEquals(c[1], actionBar("time world " + c[0], "move Steve 0 64 0 0 0"));
    }
  }

  @Test
  void facingFormsOnEitherSideOfSectorEdges() throws IOException {
    on("ActionBar Format: '%UPPER_CASE_FACING% %FACING_ABBREVIATION% %FACING_XZ%'");
    // Pairs straddle the edges between 22 and 23 and between 45 and 46 degrees; -203 and 338 show
    // wrapping, as they equal 157 (NW) and -22 (S).
    String[][] cases = {{"22", "SOUTH S +Z"}, {"23", "SOUTH WEST SW +Z"}, {"46", "SOUTH WEST SW -X"}, {"-22", "SOUTH S +Z"},
        {"-23", "SOUTH EAST SE +Z"}, {"-46", "SOUTH EAST SE +X"}, {"200", "NORTH N -Z"}, {"-203", "NORTH WEST NW -Z"}, {"338", "SOUTH S +Z"}};
    for (String[] c : cases) {
      assertEquals(c[1], actionBar("move Steve 0 64 0 " + c[0] + " 0"), c[0]);
    }
  }

  @Test
  void decimalsSetThePlacesOfX() throws IOException {
    // Decimals 0 rounds 1.256 to 1, and after the reload Decimals 2 gives 1.26.
    on("ActionBar Format: '%X%'\nDecimals: 0");
    assertEquals("1", actionBar("move Steve 1.256 64 0 0 0"));
    config("ActionBar Format: '%X%'\nDecimals: 2");
    assertEquals("1.26", actionBar("coords reload", "move Steve 1.256 64 0 0 0"));
  }

  @Test
  void emptyHandHasNoDurability() throws IOException {
    on("ActionBar Format: '%ITEM_DURA%'");
    // Air has no max durability and no damage, hence 0 / 0.
    assertEquals("0 / 0", actionBar("move Steve 0 64 0 0 0"));
  }

  @Test
  void targetBlockWithinAndBeyondTargetDistance() throws IOException {
    on("ActionBar Format: '%TARGET_BLOCK% %TARGET_X% %TARGET_Y% %TARGET_Z%'\nTarget Distance: 4", "block 0 65 3 stone");
    // Looking along +Z from eye height 65.62: from z 0 the stone is 3 blocks off, within 4; from z
    // -2 it is 5 off, so the last block reached, 0 65 2, is air.
    assertEquals("Stone 0 65 3", actionBar("move Steve 0 64 0 0 0"));
    assertEquals("Air 0 65 2", actionBar("move Steve 0 64 -2 0 0"));
  }

  @Test
  void worldTimeFromAnotherWorldOrElseThePlayersOwn() throws IOException {
    // The named world's time, 6000, is shown although Steve stands in world.
    on("ActionBar Format: '%24_WORLD_TIME%'\nWorld Time: nether", "time nether 6000");
    assertEquals("12:00", actionBar("move Steve 0 64 0 0 0"));
    config("ActionBar Format: '%24_WORLD_TIME%'\nWorld Time: nowhere");
    // An unknown world falls back to Steve's own world, whose time was never set, so tick 0 gives
    // 6:00.
    assertEquals("6:00", actionBar("coords reload", "move Steve 0 64 0 0 0"));
  }
}
