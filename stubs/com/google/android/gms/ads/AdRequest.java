// Stand-in for Google Mobile Ads' AdRequest: no ad network can be reached here,
// so a request carries no targeting data.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
