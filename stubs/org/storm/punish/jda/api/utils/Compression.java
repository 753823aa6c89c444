// Stand-in for JDA 4's Compression (relocated): only the value this project uses.
package org.storm.punish.jda.api.utils;

public enum Compression {
    NONE
}
