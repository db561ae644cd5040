// Stand-in for Google Mobile Ads' AdRequest: ads are not rebuilt here. Holds nothing and asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * The flag is ignored here, while Google Mobile Ads keeps it in the request that is built.
         */
        public Builder tagForChildDirectedTreatment(boolean tagForChildDirectedTreatment) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
