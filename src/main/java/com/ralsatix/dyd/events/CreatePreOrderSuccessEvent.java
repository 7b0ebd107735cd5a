package com.ralsatix.dyd.events;

/**
 * A pre-sale order of the shop posId was created. Carries only posId.
 */
public class CreatePreOrderSuccessEvent extends AbCreateOrderOkEvent {
    public CreatePreOrderSuccessEvent(String posId) {
        super(posId);
    }
}
