// Stand-in for the server's API: an item's meta.
package org.bukkit.inventory.meta;

public class ItemMeta {
}
