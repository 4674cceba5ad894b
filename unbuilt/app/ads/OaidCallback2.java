/*
 * Answers a JavaScript prompt from an outcome: it confirms or cancels the JsPromptResult held in
 * second, or, when outcome.d is true, passes outcome.c to F_2.k instead.
 */
package app.ads;

import X3.F_2;

import a4.J_2;
import a4.Q_2;
import android.webkit.JsPromptResult;
import java.util.Objects;

/* The webview JS prompt kind merged into OaidCallback2; nothing in the app creates it: kept out of the build. */
public final class OaidCallback2 implements n4.l_2 {
    public final Object first;
    public final Object second;

    @Override // n4.l_2
    public final Object invoke(Object obj) {
        switch (1) {
            default: {
                J_2 outcome = (J_2) obj;
                Q_2 chromeClient = (Q_2) this.first;
                // A non-null outcome.b confirms the prompt with that text and null cancels it; on
                // the other path a null outcome.c throws NullPointerException before F_2.k runs.
                if (!outcome.d) {
                    String str2 = (String) outcome.b;
                    JsPromptResult result = (JsPromptResult) this.second;
                    if (str2 != null) {
                        result.confirm(str2);
                    } else {
                        result.cancel();
                    }
                    return null;
                }
                F_2 registrar = chromeClient.b.a_4;
                Throwable th = outcome.c;
                Objects.requireNonNull(th);
                registrar.getClass();
                F_2.k(th);
                return null;
            }
        }
    }
}
