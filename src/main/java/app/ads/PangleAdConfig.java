package app.ads;

public final class PangleAdConfig {
    /**
     * A single validator is shared by every instance.
     */
    public static final v4.c_2 appIdValidator = new v4.c_2();
    public final String appId;

    public PangleAdConfig(String str) {
        o4.h_2.e(str, "appId");
        this.appId = str;
    }

    public final boolean isValid() {
        String str = this.appId;
        o4.h_2.e(str, "value");
        // The id is passed through M before matching. matches() requires the whole string to fit
        // the pattern, not just a part of it.
        String string = v4.j_2.M(str).toString();
        v4.c_2 validator = appIdValidator;
        validator.getClass();
        o4.h_2.e(string, "input");
        return validator.a.matcher(string).matches();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PangleAdConfig)) {
            return false;
        }
        return o4.h_2.a(this.appId, ((PangleAdConfig) obj).appId);
    }

    @Override
    public final int hashCode() {
        return this.appId.hashCode();
    }

    @Override
    public final String toString() {
        return io.flutter.view.f_2.h(new StringBuilder("PangleAdConfiguration(appId="), this.appId, ")");
    }
}
