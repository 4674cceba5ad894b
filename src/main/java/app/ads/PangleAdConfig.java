/*
 * Holds the ad app id. Equality, hash and text all depend on appId alone. isValid checks that the
 * trimmed id is all digits.
 */
package app.ads;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.regex.Pattern;

public final class PangleAdConfig {
    /**
     * Compiled once and shared by every instance.
     */
    public static final Pattern appIdValidator = Pattern.compile("[0-9]+");
    public final String appId;

    public PangleAdConfig(String appId) {
        // A null id fails here, at construction, not later in isValid.
        Intrinsics.checkNotNullParameter(appId, "appId");
        this.appId = appId;
    }

    /**
     * Example: " 5012 " trims to "5012" and is valid. "50a2" is not, because every character must
     * be a digit.
     */
    public final boolean isValid() {
        // The id is trimmed before matching. matches() requires the whole string to fit
        // the pattern, not just a part of it.
        return appIdValidator.matcher(StringsKt.trim(this.appId).toString()).matches();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PangleAdConfig)) {
            return false;
        }
        return Intrinsics.areEqual(this.appId, ((PangleAdConfig) obj).appId);
    }

    @Override
    public final int hashCode() {
        return this.appId.hashCode();
    }

    @Override
    public final String toString() {
        return "PangleAdConfiguration(appId=" + this.appId + ")";
    }
}
