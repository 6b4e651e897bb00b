/*
 * Stand-in for the J-Phone handset's com.j_phone.system.TelephonyListener: told of each incoming call.
 */
package com.j_phone.system;

public interface TelephonyListener {

    void ring(String name, String number);


    void ignored();
}
