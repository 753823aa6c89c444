/*
 * Velocity event that carries one Warn and lets listeners read or replace its outcome through a
 * GenericResult, which starts as allowed.
 */
package com.lorririx.punish.velocity.events;

import com.lorririx.punish.common.objects.Warn;
import com.velocitypowered.api.event.ResultedEvent;

import java.util.Objects;

public class WarnVelocityEvent implements ResultedEvent<ResultedEvent.GenericResult> {

    /**
     * The Warn.
     */
    private final Warn warn;
    /**
     * Starts as allowed, so getResult reports allowed unless a listener calls setResult.
     */
    private GenericResult result = GenericResult.allowed();

    public WarnVelocityEvent(Warn warn) {
        this.warn = warn;
    }

    @Override
    public void setResult(GenericResult genericResult) {
        // requireNonNull throws NullPointerException on null, so result is never null.
        this.result = Objects.requireNonNull(genericResult);
    }

    /**
     * Gets warn.
     *
     * @return the warn
     */
    public Warn getWarn() {
        return warn;
    }

    @Override
    public GenericResult getResult() {
        return result;
    }
}
