// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members the
// app calls. Every load answers "no fill" on the main thread's queue unless a test sets
// MobileAds.fillForTests, so no ad ever shows and nothing is earned.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public String getDomain() { return domain; }
}
