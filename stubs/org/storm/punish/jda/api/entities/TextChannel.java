// Stand-in for JDA 4's TextChannel (relocated): Discord can't be reached, so a message sent here is written to the log.
package org.storm.punish.jda.api.entities;

import java.util.logging.Logger;

public class TextChannel {
    private static final Logger LOGGER = Logger.getLogger("Discord");
    private final String id;

    public TextChannel(String id) {
        this.id = id;
    }

    public MessageAction sendMessage(Message message) {
        return new MessageAction(() -> LOGGER.info("Discord channel " + id + ": " + message));
    }

    public static class MessageAction {
        private final Runnable send;

        private MessageAction(Runnable send) {
            this.send = send;
        }

        public void queue() {
            send.run();
        }
    }
}
