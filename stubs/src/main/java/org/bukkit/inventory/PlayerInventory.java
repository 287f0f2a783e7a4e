// Stand-in for the Paper server API: only what BanEXT calls.
package org.bukkit.inventory;

public interface PlayerInventory {

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    void clear();
}
