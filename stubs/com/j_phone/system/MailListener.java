/*
 * Stand-in for the J-Phone handset's com.j_phone.system.MailListener: told of each mail that arrives.
 */
package com.j_phone.system;

public interface MailListener {

    void received(String name, String address, int detail);
}
