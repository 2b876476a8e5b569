// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError: why an ad did not load.
package com.google.android.gms.ads;

/**
 * Has no getCode or getDomain, unlike the SDK's class.
 */
public class LoadAdError {

    private final int code;
    private final String message;
    private final LoadAdError cause;

    public LoadAdError(int code, String message, LoadAdError cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    /** The underlying error, or null when there is none. */
    public LoadAdError getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
