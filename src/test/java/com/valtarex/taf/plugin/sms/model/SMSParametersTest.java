/*
 * Checks how SMSParameters turns string serial settings into port numbers: parity names in lower
 * or upper case map to 0 (none), 1 (odd) and 2 (even), data bits parse as written, and stop bits
 * 1, 2 and 1.5 become 1, 2 and 3.
 */
package com.valtarex.taf.plugin.sms.model;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SMSParametersTest {

    @Test
    void serialSettingsMapToPortParameters() {
        SMSParameters even = new SMSParameters("/dev/ttyUSB0", 9600, "parity_even", "7", "1.5");
        assertEquals(2, even.getParity());
        assertEquals(7, even.getDataBits());
        assertEquals(3, even.getStopBits());

        SMSParameters odd = new SMSParameters("/dev/ttyUSB0", 9600, "PARITY_ODD", "8", "2");
        assertEquals(1, odd.getParity());
        assertEquals(8, odd.getDataBits());
        assertEquals(2, odd.getStopBits());

        SMSParameters none = new SMSParameters("/dev/ttyUSB0", 9600, "PARITY_NONE", "5", "1");
        assertEquals(0, none.getParity());
        assertEquals(5, none.getDataBits());
        assertEquals(1, none.getStopBits());
    }
}
