// Stand-in for the Velocity API (not served by any reachable registry): called members only.
package com.velocitypowered.api.event;

public interface ResultedEvent<R extends ResultedEvent.Result> {

    R getResult();

    void setResult(R result);

    interface Result {
        boolean isAllowed();
    }

    /**
     * Without a toString here this prints the default object text, while Velocity's GenericResult
     * prints allowed or denied.
     */
    final class GenericResult implements Result {
        private static final GenericResult ALLOWED = new GenericResult(true);
        private static final GenericResult DENIED = new GenericResult(false);

        private final boolean allowed;

        private GenericResult(boolean allowed) {
            this.allowed = allowed;
        }

        public static GenericResult allowed() {
            return ALLOWED;
        }

        public static GenericResult denied() {
            return DENIED;
        }

        @Override
        public boolean isAllowed() {
            return allowed;
        }
    }
}
