/*
 * Velocity event that carries one Punish and lets listeners read or replace its outcome through a
 * GenericResult, which starts as allowed.
 */
package com.lorririx.punish.velocity.events;

import com.lorririx.punish.common.objects.Punish;
import com.velocitypowered.api.event.ResultedEvent;

import java.util.Objects;

public class PunishVelocityEvent implements ResultedEvent<ResultedEvent.GenericResult> {

    /**
     * The Punish.
     */
    private final Punish punish;
    /**
     * Starts as allowed, so getResult reports allowed unless some listener calls setResult with
     * another value.
     */
    private GenericResult result = GenericResult.allowed();

    public PunishVelocityEvent(Punish punish) {
        this.punish = punish;
    }

    @Override
    public void setResult(GenericResult genericResult) {
        // requireNonNull throws NullPointerException on null, so result is never null.
        this.result = Objects.requireNonNull(genericResult);
    }

    /**
     * Gets punish.
     *
     * @return the punish
     */
    public Punish getPunish() {
        return punish;
    }

    @Override
    public GenericResult getResult() {
        return result;
    }
}
