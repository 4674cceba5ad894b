// Stand-in for the phone's OAID (advertising identifier) service, which is not served: register
// answers the listener with the id the service holds, "" when it holds none. Tests set what it
// holds, or make it stay silent or throw.
package oaid;

import android.content.Context;

public final class OaidService {
    public interface Listener {
        void onOaid(String oaid);
    }

    private static String heldId = "";
    private static boolean silent;
    private static RuntimeException failure;

    private OaidService() {
    }

    public static void register(Context context, Listener listener) {
        if (failure != null) {
            throw failure;
        }
        if (!silent) {
            listener.onOaid(heldId == null ? "" : heldId);
        }
    }

    /** Test control: the id the service holds (null or "" for none). */
    public static void setHeldId(String id) {
        heldId = id;
    }

    /** Test control: a silent service never answers. */
    public static void setSilent(boolean value) {
        silent = value;
    }

    /** Test control: register throws this (null for none). */
    public static void setFailure(RuntimeException value) {
        failure = value;
    }

    /** Test control: back to a service that holds no id. */
    public static void reset() {
        heldId = "";
        silent = false;
        failure = null;
    }
}
