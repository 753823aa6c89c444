// Stand-in for the Velocity API (not served by any reachable registry): called members only.
package com.velocitypowered.api.event.connection;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;
import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

public final class PluginMessageEvent implements ResultedEvent<PluginMessageEvent.ForwardResult> {
    private final ChannelMessageSource source;
    private final ChannelIdentifier identifier;
    private final byte[] data;
    private ForwardResult result = ForwardResult.forward();

    /**
     * Takes no target and accepts null arguments. Velocity's constructor also takes the message's
     * target sink, rejects null for each argument, and its setResult refuses null.
     */
    public PluginMessageEvent(ChannelMessageSource source, ChannelIdentifier identifier, byte[] data) {
        this.source = source;
        this.identifier = identifier;
        this.data = data;
    }

    public ChannelMessageSource getSource() {
        return source;
    }

    public ChannelIdentifier getIdentifier() {
        return identifier;
    }

    public ByteArrayDataInput dataAsDataStream() {
        return ByteStreams.newDataInput(data);
    }

    @Override
    public ForwardResult getResult() {
        return result;
    }

    @Override
    public void setResult(ForwardResult result) {
        this.result = result;
    }

    public static final class ForwardResult implements ResultedEvent.Result {
        private final boolean forward;

        private ForwardResult(boolean forward) {
            this.forward = forward;
        }

        public static ForwardResult forward() {
            return new ForwardResult(true);
        }

        public static ForwardResult handled() {
            return new ForwardResult(false);
        }

        @Override
        public boolean isAllowed() {
            return forward;
        }
    }
}
