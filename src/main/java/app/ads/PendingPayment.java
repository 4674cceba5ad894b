/*
 * A value object for the single payment awaiting WeChat's answer: the two ids that identify it,
 * the result callback to answer and its timeout task. Equality and the hash code cover all four
 * fields. Every field must be non-null, because equals and hashCode dereference each one directly.
 */
package app.ads;

import tasks.WXEntryResultTask;



import results.ResultCallback;

public final class PendingPayment {
    public final String requestId;
    public final String prepayId;
    public final ResultCallback result;
    /**
     * The handler removes this task from its queue when the payment is taken.
     */
    public final WXEntryResultTask timeoutTask;

    public PendingPayment(String requestId, String prepayId, ResultCallback result, WXEntryResultTask timeoutTask) {
        this.requestId = requestId;
        this.prepayId = prepayId;
        this.result = result;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof PendingPayment) {
            PendingPayment that = (PendingPayment) other;
            return this.requestId.equals(that.requestId) && this.prepayId.equals(that.prepayId) && this.result.equals(that.result) && this.timeoutTask.equals(that.timeoutTask);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as ((requestId*31 + prepayId)*31 + result)*31 + timeoutTask.
        return this.timeoutTask.hashCode() + ((this.result.hashCode() + (this.requestId.hashCode() * 31 + this.prepayId.hashCode()) * 31) * 31);
    }

    @Override
    public final String toString() {
        return "PendingPayment(requestId=" + this.requestId + ", prepayId=" + this.prepayId + ", result=" + this.result + ", timeoutTask=" + this.timeoutTask + ")";
    }
}
