/*
 * Carries a dialog's confirm or cancel result with a list position, an action code and an optional
 * pen color, all as public fields.
 */
package com.caltemex.dj_ofd_reader.events;

public class CheckDialogOKEvent {
    public boolean isOK;//true=>确定,false=>取消
    public int position;
    /**
     * Stays empty when the three-argument constructor is used.
     */
    public String penColor = "";
    public int currAction;

    public CheckDialogOKEvent(boolean isOK, int position,int currAction) {
        this.isOK = isOK;
        this.position = position;
        this.currAction = currAction;
    }

    public CheckDialogOKEvent(boolean isOK, int position,String penColor,int currAction) {
        this.isOK = isOK;
        this.position = position;
        this.penColor = penColor;
        this.currAction = currAction;
    }
}
