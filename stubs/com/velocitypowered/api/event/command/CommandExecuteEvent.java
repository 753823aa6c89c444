// Stand-in for the Velocity API (not served by any reachable registry): called members only.
package com.velocitypowered.api.event.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.ResultedEvent;

public final class CommandExecuteEvent implements ResultedEvent<CommandExecuteEvent.CommandResult> {
    private final CommandSource commandSource;
    private final String command;
    private CommandResult result = CommandResult.allowed();

    /**
     * A null source or command is kept as given. Velocity's constructor rejects either with a
     * NullPointerException, and its setResult also refuses null.
     */
    public CommandExecuteEvent(CommandSource commandSource, String command) {
        this.commandSource = commandSource;
        this.command = command;
    }

    public CommandSource getCommandSource() {
        return commandSource;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public CommandResult getResult() {
        return result;
    }

    @Override
    public void setResult(CommandResult result) {
        this.result = result;
    }

    public static final class CommandResult implements ResultedEvent.Result {
        private final boolean allowed;

        private CommandResult(boolean allowed) {
            this.allowed = allowed;
        }

        public static CommandResult allowed() {
            return new CommandResult(true);
        }

        public static CommandResult denied() {
            return new CommandResult(false);
        }

        @Override
        public boolean isAllowed() {
            return allowed;
        }
    }
}
