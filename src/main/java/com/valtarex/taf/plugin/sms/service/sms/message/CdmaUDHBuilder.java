/*
 * Keeps a six-byte concatenation header as eight-character bit strings, one per byte, for CDMA
 * messages. SMSMessage sets the reference once, the part count once and the part number before
 * each PDU. getString joins the bytes for CdmaPduBuilder.
 */
package com.valtarex.taf.plugin.sms.service.sms.message;

import com.valtarex.taf.plugin.sms.util.NumeralUtils;

class CdmaUDHBuilder {

    /**
     * Bytes 0 to 2 are fixed; byte 3 is the reference, byte 4 the part count and byte 5 the part
     * number. The default is part 1 of 1.
     */
    private final String[] tp_udh = {"00000101", "00000000", "00000011", "00000011", "00000001", "00000001"};

    String getString() {
        return String.join("", tp_udh);
    }

    void setTotalMessagesNumber(int longMessageSplitCount) {
        tp_udh[4] = NumeralUtils.convertNumber2BinaryStr("%08d", longMessageSplitCount);
    }

    void setMessageSerialNumber(int messageSerialNumber) {
        tp_udh[5] = NumeralUtils.convertNumber2BinaryStr("%08d", messageSerialNumber);
    }

    void setUDHeadMessageIdentify(int identify) {
        tp_udh[3] = NumeralUtils.convertNumber2BinaryStr("%08d", identify);
    }
}
