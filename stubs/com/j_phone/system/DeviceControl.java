/*
 * Stand-in for the J-Phone handset's com.j_phone.system.DeviceControl. The keys held come from the
 * emulator window's keyboard (digits, '*', '#', arrows, Enter as select). There is no backlight or
 * vibrator here, so their state is kept and each change printed. The handset's side (press, release,
 * mail, alarm, ring, isDeviceActive) lets a test or a driver act as the handset.
 */
package com.j_phone.system;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

public class DeviceControl implements AWTEventListener {

    private static final DeviceControl DEFAULT = new DeviceControl();

    /** Keys held, bit n for key n; volatile, as the player spins on it in another thread. */
    private static volatile int KEYS;
    private static final Hashtable HELD = new Hashtable(); // key code -> key, cleared on release
    private static final int[] CODES = { KeyEvent.VK_UP, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER };
    private static final boolean[] ACTIVE = new boolean[8];

    private static MailListener MAIL_LISTENER;
    private static ScheduledAlarmListener ALARM_LISTENER;
    private static TelephonyListener TELEPHONY_LISTENER;

    static {
        Toolkit.getDefaultToolkit().addAWTEventListener(DEFAULT, AWTEvent.KEY_EVENT_MASK);
    }


    public static DeviceControl getDefaultDeviceControl() {
        return DEFAULT;
    }


    /** Device 3 is the keypad: bits 0 to 9 the digits, 10 '*', 11 '#', 12 to 15 up, left, right, down, 16 select, 17 to 19 the soft keys. */
    public int getDeviceState(int device) {
        return device == 3 ? KEYS : 0;
    }


    /** Device 4 is the backlight, 5 the vibrator. */
    public void setDeviceActive(int device, boolean active) {
        if (ACTIVE[device] != active) {
            ACTIVE[device] = active;
            System.out.println("DeviceControl: device " + device + (active ? " on" : " off"));
        }
    }


    public static void setMailListener(MailListener listener) {
        MAIL_LISTENER = listener;
    }


    public static void setScheduledAlarmListener(ScheduledAlarmListener listener) {
        ALARM_LISTENER = listener;
    }


    public static void setTelephonyListener(TelephonyListener listener) {
        TELEPHONY_LISTENER = listener;
    }


    /*-*****************************************************************************/
    // the handset's side
    /*-*****************************************************************************/
    public static boolean isDeviceActive(int device) {
        return ACTIVE[device];
    }


    public static void press(int key) {
        KEYS |= 1 << key;
    }


    public static void release(int key) {
        KEYS &= ~(1 << key);
    }


    public static void mail(String name, String address, int detail) {
        MAIL_LISTENER.received(name, address, detail);
    }


    public static void alarm(String comment) {
        ALARM_LISTENER.notice(comment);
    }


    public static void ring(String name, String number) {
        TELEPHONY_LISTENER.ring(name, number);
    }


    public void eventDispatched(AWTEvent event) {
        KeyEvent e = (KeyEvent)event;
        Integer code = new Integer(e.getKeyCode());
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            int key = "0123456789*#".indexOf(e.getKeyChar());
            for (int n = 0; key < 0 && n < CODES.length; n++) {
                if (CODES[n] == e.getKeyCode()) {
                    key = 12 + n;
                }
            }
            if (0 <= key) {
                HELD.put(code, new Integer(key));
                press(key);
            }
        } else if (e.getID() == KeyEvent.KEY_RELEASED && HELD.containsKey(code)) {
            release(((Integer)HELD.remove(code)).intValue());
        }
    }
}
