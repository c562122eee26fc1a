/*
 * Stand-in for the ad library's AdRequest (the ad service is not rebuilt): it is built and passed
 * to AdView, which requests no ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
