// Stand-in for Firebase's Timestamp: a point in time in whole seconds.
package com.google.firebase;

import java.util.Date;

public class Timestamp {
    private final long seconds;

    public Timestamp(Date date) {
        seconds = Math.floorDiv(date.getTime(), 1000L);
    }

    public static Timestamp h() {
        return new Timestamp(new Date());
    }

    public long g() {
        return seconds;
    }
}
