// Stand-in for the maker's manager plugin: only the members this project calls.
package com.stormplugins.manager.object;

// What the manager plugin calls on a plugin it manages.
public interface StormPlugin {

    void reloadPlugin();

    void enablePlugin();

    void disablePlugin();
}
