/*
 * Carries a single public boolean, isCanUse, set at construction.
 */
package com.ixtavik.bj60Box.event;

public class PastDueEvent {
    public boolean isCanUse;
    public PastDueEvent(boolean misCanUse){
        isCanUse = misCanUse;
    }
}
