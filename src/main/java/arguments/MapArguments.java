package arguments;

import java.util.Map;

public final class MapArguments {
    private MapArguments() {
    }

    /** The value under key as a String; "" when the key is absent or holds null. */
    public static String argString(String key, Map<?, ?> arguments) {
        Object value = arguments.get(key);
        return value == null ? "" : value.toString();
    }
}
