// Stand-in for JDA 4's JDA (relocated): a bot that is ready at once; its channels write what they are sent to the log.
package org.storm.punish.jda.api;

import org.storm.punish.jda.api.entities.TextChannel;

public class JDA {
    public JDA awaitReady() throws InterruptedException {
        return this;
    }

    public TextChannel getTextChannelById(String id) {
        return new TextChannel(id);
    }
}
