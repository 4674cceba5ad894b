// Stand-in for the Pangle SDK (not the real SDK): an error code and message reported by a splash load.
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() { return code; }
    public String getMsg() { return msg; }

    @Override
    public String toString() { return "CSJAdError(" + code + ", " + msg + ")"; }
}
