// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.inventory.meta;

import net.md_5.bungee.api.chat.BaseComponent;

public interface BookMeta extends ItemMeta {

    void setAuthor(String author);

    boolean setTitle(String title);

    Spigot spigot();

    interface Spigot {

        void addPage(BaseComponent[]... pages);
    }
}
