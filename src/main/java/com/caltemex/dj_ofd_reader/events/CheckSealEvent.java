/*
 * Holds one seal date string, stored as passed in.
 */
package com.caltemex.dj_ofd_reader.events;

public class CheckSealEvent {
    public String sealDate;

    public CheckSealEvent(String sealDate) {
        this.sealDate = sealDate;
    }
}
