// Stand-in for Google Mobile Ads (AdMob) AdRequest: the ad network is outside this build.
package com.google.android.gms.ads;

/** One request for an ad; it only records when it was built. */
public class AdRequest {
    private final long createdAt;

    private AdRequest(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(System.currentTimeMillis());
        }
    }
}
