// Stand-in for JDA 4's Activity (relocated): only the members this project calls.
package org.storm.punish.jda.api.entities;

public class Activity {
    private final String name;

    private Activity(String name) {
        this.name = name;
    }

    public static Activity playing(String name) {
        return new Activity(name);
    }
}
