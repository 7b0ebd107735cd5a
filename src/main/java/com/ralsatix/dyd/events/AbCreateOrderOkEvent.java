/*
 * Base event carrying the position id of a created order; toString reports only that id.
 */
package com.ralsatix.dyd.events;

public abstract class AbCreateOrderOkEvent {
    protected String mPosId;

    protected AbCreateOrderOkEvent(String posId) {
        mPosId = posId;
    }

    public String getPosId() {
        return mPosId;
    }

    @Override
    public String toString() {
        return "AbCreateOrderOkEvent{" +
                "mPosId='" + mPosId + '\'' +
                '}';
    }
}
