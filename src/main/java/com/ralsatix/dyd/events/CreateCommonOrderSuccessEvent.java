/*
 * Order-created event for common orders, passing posId to the base class.
 */
package com.ralsatix.dyd.events;

public class CreateCommonOrderSuccessEvent extends AbCreateOrderOkEvent{
    public CreateCommonOrderSuccessEvent(String posId) {
        super(posId);
    }
}
