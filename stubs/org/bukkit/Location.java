// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit;

// A place in a world; the stand-in server has no worlds, so it holds nothing.
public class Location {
}
