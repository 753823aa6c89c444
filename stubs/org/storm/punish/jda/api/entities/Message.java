// Stand-in for JDA 4's Message (relocated): a message made of one embed.
package org.storm.punish.jda.api.entities;

public class Message {
    private final MessageEmbed embed;

    public Message(MessageEmbed embed) {
        this.embed = embed;
    }

    @Override
    public String toString() {
        return String.valueOf(embed);
    }
}
