/*
 * Stand-in for the CC component bus (com.billy.cc:cc): a component answers the calls made to its name.
 */
package com.billy.cc.core.component;

public interface IComponent {
    /** The name callers pass to CC.obtainBuilder. */
    String getName();

    /**
     * Runs the action cc.getActionName(). Returns true when the result will be sent later with
     * CC.sendCCResult; false when it was already sent (or none will be: the call then fails).
     */
    boolean onCall(CC cc);
}
