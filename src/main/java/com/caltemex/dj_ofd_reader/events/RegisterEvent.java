/*
 * Carries one integer flag; the four static constants name the values this class defines, but
 * nothing limits flag to them.
 */
package com.caltemex.dj_ofd_reader.events;

public class RegisterEvent {
    public int flag;
    public static int FLAG_REGISTER = 1;
    public static int FLAG_LOGIN_SUCCESS = 2;
    public static int FLAG_REGISTER_SUCCESS = 3;
    public static int FLAG_FRESHDATA = 4;
    public RegisterEvent(int flag) {
        this.flag = flag;
    }
}
