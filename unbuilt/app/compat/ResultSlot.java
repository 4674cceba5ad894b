/*
 * A mutable holder that pairs a callback target with ready and enabled flags and has no logic of
 * its own.
 */
package app.compat;

import tasks.CallbackTarget;

public final class ResultSlot {
    public CallbackTarget callback;
    public boolean ready;
    public boolean enabled;
}
