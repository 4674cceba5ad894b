package app.ads;

import oaid.OaidService;

import kotlin.jvm.functions.Function1;

/**
 * The listener handed to the phone's OAID service. Kind 0 passes the id on to the OaidCallback.
 */
public final class CallbackWrapper implements OaidService.Listener {
    public final int kind;
    public final Object target;

    public CallbackWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onOaid(String oaid) {
        if (this.kind == 0) {
            ((Function1) this.target).invoke(oaid == null ? "" : oaid);
        }
    }
}
