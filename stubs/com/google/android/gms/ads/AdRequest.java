// Stand-in for the Google Mobile Ads AdRequest and its Builder (targeting data is never sent anywhere).
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public class AdRequest {
    /** Error code for "the server had no ad to give"; the only answer the stand-in gives. */
    static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
