/*
 * Launches through a g_2 using a key and e.b_2 fixed at construction. Method a looks up the key's
 * code in the map g_2.b, records the key in list d and calls the g_2's b. Method b calls the g_2's
 * f with the key.
 */
package d;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class f_2 extends b_2 {

    public final g_2 a;
    public final String b;
    public final e.b_2 c;

    public f_2(g_2 registry, String key, e.b_2 contract) {
        this.a = registry;
        this.b = key;
        this.c = contract;
    }

    public final void a(Object input) {
        LinkedHashMap requestCodes = this.a.b;
        Object requestCode = requestCodes.get(this.b);
        if (requestCode != null) {
            int code = ((Number) requestCode).intValue();
            // The key is added before the call, so it is already recorded while the g_2's b runs.
            ArrayList pendingKeys = this.a.d;
            pendingKeys.add(this.b);
            try {
                this.a.b(code, this.c, input);
            } catch (Exception ex) {
                // Undo the pending mark when the launch itself fails.
                pendingKeys.remove(this.b);
                throw ex;
            }
        } else {
            throw new IllegalStateException(("Attempting to launch an unregistered ActivityResultLauncher with contract " + this.c + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch()."));
        }
    }

    public final void b() {
        this.a.f(this.b);
    }
}
