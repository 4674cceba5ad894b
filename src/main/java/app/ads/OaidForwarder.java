/*
 * Acts as a one-argument callback. For kind 0 it passes the OAID string straight to the
 * ResultCallback held in target.
 */
package app.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import results.ResultCallback;

public final class OaidForwarder implements Function1 {
    public final int kind;
    public final Object target;

    public OaidForwarder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                // A null OAID throws before the callback is answered.
                Intrinsics.checkNotNullParameter(str, "oaid");
                ((ResultCallback) this.target).success(str);
                break;
        }
        // Unit is returned for every kind. Kinds other than 0 send no reply.
        return unit;
    }
}
