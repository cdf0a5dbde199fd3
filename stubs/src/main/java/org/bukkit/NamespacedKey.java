// Stand-in for the server's API: a namespaced key such as minecraft:stone.
package org.bukkit;

public class NamespacedKey {
  final String namespace, key;

  NamespacedKey(String namespace, String key) {
    this.namespace = namespace;
    this.key = key;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getKey() {
    return key;
  }
}
