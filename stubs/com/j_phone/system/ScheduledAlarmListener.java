/*
 * Stand-in for the J-Phone handset's com.j_phone.system.ScheduledAlarmListener: told of each scheduled alarm.
 */
package com.j_phone.system;

public interface ScheduledAlarmListener {

    void notice(String comment);
}
