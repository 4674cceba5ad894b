/*
 * Delivers one load-started event to the player's event collector: the constructor stores a
 * ForwardingListener, a pair, load info, load data and a code, and run unpacks them into
 * onLoadStarted on the listener's parent collector.
 */
package app.ads;

import android.util.Pair;

import analytics.PlaybackEventCollector;

import loading.LoadData;

import player.ForwardingListener;

import source.LoadInfo;
import source.PeriodId;


/* The player-analytics job (kind 1) merged into DispatchTask; nothing in the app creates it: kept out of the build. */
public final class DispatchTask implements Runnable {
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final int code;
    public final Object result;
    public final int kind;

    public DispatchTask(ForwardingListener owner, Pair payload, LoadInfo extra, LoadData result, int code) {
        // The constructor always sets kind to 1, and run has only a default branch.
        kind = 1;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.result = result;
        this.code = code;
    }


    @Override
    public final void run() {
        switch (kind) {
            default -> {
                PlaybackEventCollector eventsController = ((ForwardingListener) owner).parent.eventCollector;
                // The pair's first must be an Integer and its second a PeriodId, or the casts in
                // the next call throw ClassCastException.
                Pair streamKey = (Pair) payload;
                eventsController.onLoadStarted((Integer) streamKey.first, (PeriodId) streamKey.second, (LoadInfo) extra, (LoadData) result, code);
            }
        }
    }
}
