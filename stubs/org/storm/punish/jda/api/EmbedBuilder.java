// Stand-in for JDA 4's EmbedBuilder (relocated): only the members this project calls.
package org.storm.punish.jda.api;

import org.storm.punish.jda.api.entities.MessageEmbed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class EmbedBuilder {
    private String title;
    private String thumbnail;
    private String footer;
    private Color color;
    private final List<MessageEmbed.Field> fields = new ArrayList<>();

    public EmbedBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public EmbedBuilder setThumbnail(String url) {
        this.thumbnail = url;
        return this;
    }

    public EmbedBuilder setFooter(String text) {
        this.footer = text;
        return this;
    }

    public EmbedBuilder setColor(Color color) {
        this.color = color;
        return this;
    }

    public EmbedBuilder addField(String name, String value, boolean inline) {
        fields.add(new MessageEmbed.Field(name, value, inline));
        return this;
    }

    public MessageEmbed build() {
        // Nothing is checked here, while JDA throws IllegalStateException when building an empty
        // embed or one over its total length limit.
        return new MessageEmbed(title, thumbnail, footer, color, new ArrayList<>(fields));
    }
}
