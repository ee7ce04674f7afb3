/*
 * Sleeps without a checked exception; an interrupt ends the sleep early and sets the interrupt
 * flag again.
 */
package com.valtarex.taf.plugin.sms.util;

public abstract class ThreadUtils {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
