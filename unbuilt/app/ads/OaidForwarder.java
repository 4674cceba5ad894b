package app.ads;

import a4.J_2;

/* The webview kind merged into OaidForwarder; nothing in the app creates it: kept out of the build. */
public final class OaidForwarder implements n4.l_2 {
    public final Object target;

    @Override // n4.l_2
    public final Object invoke(Object obj) {
        switch (1) {
            default:
                ((n4.l_2) this.target).invoke(new J_2(((c4.e_2) obj).a));
                break;
        }
        return null;
    }
}
