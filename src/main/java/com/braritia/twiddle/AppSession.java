/*
 * Holds process-wide session state in one eagerly created instance: an on/off flag, the last known
 * location, a token and a date kept as text and parsed on request.
 */
package com.braritia.twiddle;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppSession {
    private static final AppSession ourInstance = new AppSession();

    public boolean enabled;
    public Location location;
    public String token;
    public String dateString;

    public static AppSession getInstance() {
        return ourInstance;
    }

    private AppSession() {
    }

    /**
     * Parses dateString as day/month/year, so "05/03/2021" gives 5 March 2021; text that does not
     * start with that pattern throws ParseException.
     */
    public Date getDate() throws ParseException {
        return new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
    }
}
