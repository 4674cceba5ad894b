/*
 * Receives a raw identifier, trims it and caches it on the activity when it is non-blank, then
 * forwards it once to a callback on the UI thread. A shared AtomicBoolean decides whether this
 * delivery or a timeout wins. When this side wins, it removes the timeout task, held in a shared
 * reference, from the handler.
 */
package app.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import android.os.Handler;

import com.yd.st.jiakao.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OaidCallback implements Function1 {
    public final MainActivity activity;
    public final AtomicBoolean completed;
    public final Handler handler;
    /**
     * Holds the timeout Runnable. It must be set before invoke wins the race, or an
     * uninitialized-property exception is thrown.
     */
    public final Ref.ObjectRef timeoutHolder;
    public final Function1 callback;

    public OaidCallback(MainActivity activity, AtomicBoolean completed, Handler handler, Ref.ObjectRef timeoutHolder, Function1 callback) {
        this.activity = activity;
        this.completed = completed;
        this.handler = handler;
        this.timeoutHolder = timeoutHolder;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "rawOaid");
        String oaid = StringsKt.trim(str).toString();
        if (oaid.length() > 0) {
            // A blank result leaves any earlier cached value unchanged but is still forwarded as
            // an empty string.
            this.activity.cachedOaid = oaid;
        }
        // Only the first of the result and the timeout is delivered.
        if (this.completed.compareAndSet(false, true)) {
            Runnable runnable = (Runnable) this.timeoutHolder.element;
            if (runnable == null) {
                Intrinsics.throwUninitializedPropertyAccessException("timeoutTask");
                throw null;
            }
            this.handler.removeCallbacks(runnable);
            this.activity.runOnUiThread(new DispatchTask2(this.callback, this.activity, oaid, 0));
        }
        return Unit.INSTANCE;
    }
}
