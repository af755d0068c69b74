/*
 * Carries a check id and an optional pen color, which stays an empty string under the one-argument
 * constructor.
 */
package com.caltemex.dj_ofd_reader.events;

public class CheckTabEvent {
    public int checkId;
    public String penColor = "";

    public CheckTabEvent(int checkId) {
        this.checkId = checkId;
    }

    public CheckTabEvent(int checkId, String penColor) {
        this.checkId = checkId;
        this.penColor = penColor;
    }
}
