// Stand-in for the server's API: a plug-in's config, falling back to its jar's config.yml.
package org.bukkit.configuration.file;

import java.util.List;
import java.util.Map;

/**
 * Reads top-level keys only; Bukkit also resolves dotted paths into nested sections.
 */
public class FileConfiguration {
  final Map<?, ?> values, defaults;

  public FileConfiguration(Map<?, ?> values, Map<?, ?> defaults) {
    this.values = values;
    this.defaults = defaults;
  }

  Object get(String key) {
    return values.containsKey(key) ? values.get(key) : defaults.get(key);
  }

  public String getString(String key) {
    Object v = get(key);
    return v == null ? null : v.toString();
  }

  public int getInt(String key) {
    return get(key) instanceof Number n ? n.intValue() : 0;
  }

  public boolean getBoolean(String key) {
    return Boolean.TRUE.equals(get(key));
  }

  public List<String> getStringList(String key) {
    return get(key) instanceof List<?> l ? l.stream().map(String::valueOf).toList() : List.of();
  }
}
