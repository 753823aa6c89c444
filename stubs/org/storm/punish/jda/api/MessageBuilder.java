// Stand-in for JDA 4's MessageBuilder (relocated): only the members this project calls.
package org.storm.punish.jda.api;

import org.storm.punish.jda.api.entities.Message;
import org.storm.punish.jda.api.entities.MessageEmbed;

public class MessageBuilder {
    private final MessageEmbed embed;

    public MessageBuilder(MessageEmbed embed) {
        this.embed = embed;
    }

    public Message build() {
        return new Message(embed);
    }
}
