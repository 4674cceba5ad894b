package app.ads;

import a4.J_2;

import com.yd.st.jiakao.MainActivity;

/**
 * kind 0 forwards the id string to the result. Any other kind wraps the value's field a in J_2 and
 * passes it on. Both return unit.
 */
public final class OaidForwarder implements n4.l_2 {
    public final int kind;
    public final Object target;

    public OaidForwarder(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // n4.l_2
    public final Object invoke(Object obj) {
        c4.h_2 unit = c4.h_2.a;
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                int i = MainActivity.NO_VALUE;
                o4.h_2.e(str, "oaid");
                ((P3.j_2) this.target).c(str);
                break;
            default:
                ((n4.l_2) this.target).invoke(new J_2(((c4.e_2) obj).a));
                break;
        }
        return unit;
    }
}
