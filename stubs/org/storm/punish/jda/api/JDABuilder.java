// Stand-in for JDA 4's JDABuilder (relocated): only the members this project calls. Discord can't be reached here.
package org.storm.punish.jda.api;

import org.storm.punish.jda.api.entities.Activity;
import org.storm.punish.jda.api.utils.Compression;

import javax.security.auth.login.LoginException;

public class JDABuilder {
    private final String token;

    private JDABuilder(String token) {
        this.token = token;
    }

    public static JDABuilder createDefault(String token) {
        return new JDABuilder(token);
    }

    public JDABuilder setBulkDeleteSplittingEnabled(boolean enabled) {
        return this;
    }

    public JDABuilder setCompression(Compression compression) {
        return this;
    }

    public JDABuilder setActivity(Activity activity) {
        return this;
    }

    /**
     * Any non-empty token passes here, while JDA throws LoginException when Discord rejects the
     * token.
     */
    public JDA build() throws LoginException {
        if (token == null || token.isEmpty()) {
            throw new LoginException("No bot token was given");
        }
        return new JDA();
    }
}
