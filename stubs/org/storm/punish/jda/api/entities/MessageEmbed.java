// Stand-in for JDA 4's MessageEmbed (relocated): the embed's parts, written out as text for the log.
package org.storm.punish.jda.api.entities;

import java.awt.Color;
import java.util.List;

public class MessageEmbed {
    private final String title;
    private final String thumbnail;
    private final String footer;
    private final Color color;
    private final List<Field> fields;

    public MessageEmbed(String title, String thumbnail, String footer, Color color, List<Field> fields) {
        this.title = title;
        this.thumbnail = thumbnail;
        this.footer = footer;
        this.color = color;
        this.fields = fields;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("embed title=").append(title);
        for (Field field : fields) {
            text.append(" | ").append(field.name).append(": ").append(field.value).append(field.inline ? " (inline)" : "");
        }
        return text.append(" | footer=").append(footer).append(" | thumbnail=").append(thumbnail).append(" | color=").append(color).toString();
    }

    public static class Field {
        private final String name;
        private final String value;
        private final boolean inline;

        /**
         * Nothing is checked here, while JDA throws IllegalArgumentException for a null name or
         * value or one over its length limit.
         */
        public Field(String name, String value, boolean inline) {
            this.name = name;
            this.value = value;
            this.inline = inline;
        }
    }
}
