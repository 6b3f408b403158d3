/*
 * Stand-in for the ad SDK's AdRequest (stubs/: there is no ad network here). A request carries
 * nothing that the stand-in ad views read.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
