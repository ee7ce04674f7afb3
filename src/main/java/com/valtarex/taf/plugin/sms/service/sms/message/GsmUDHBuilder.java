/*
 * Holds the six-byte concatenation header for GSM messages, whose reference, part count and part
 * number SMSMessage overwrites. getHexString renders it as hex for the start of the user data.
 */
package com.valtarex.taf.plugin.sms.service.sms.message;

import com.valtarex.taf.plugin.sms.util.EncodingUtils;

class GsmUDHBuilder {

    /**
     * Byte 3 is the reference, byte 4 the part count and byte 5 the part number; the part number
     * stays 0 until it is set.
     */
    private final byte[] tp_udh = {0x05, 0x00, 0x03, 0x6c, 0x01, 0x00}; //5 : udh's length, 03: information element length

    void setUDHeadTotalMessagesNumber(byte longMessageSplitCount) {
        tp_udh[4] = longMessageSplitCount;
    }

    void setUDHeadMessageSerialNumber(byte messageSerialNumber) {
        tp_udh[5] = messageSerialNumber;
    }

    void setUDHeadMessageIdentify(byte identify) {
        tp_udh[3] = identify;
    }

    String getHexString() {
        return EncodingUtils.bytes2HexString(tp_udh);
    }
}
