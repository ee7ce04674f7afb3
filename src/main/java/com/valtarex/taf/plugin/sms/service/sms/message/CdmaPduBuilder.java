/*
 * Fills a fixed CDMA PDU template with the recipient, the user data and two length fields, then
 * joins it into one upper-case hex string. setPduParams must run before getString. Inside it, the
 * user data is set before either length, because both lengths are measured from the filled hex
 * strings. Each instance is built for one message part.
 */
package com.valtarex.taf.plugin.sms.service.sms.message;

import com.valtarex.taf.plugin.sms.util.ArraysUtils;
import com.valtarex.taf.plugin.sms.util.EncodingUtils;
import com.valtarex.taf.plugin.sms.util.NumeralUtils;

class CdmaPduBuilder {

    private static final int UDH_LENGTH = 6;
    private static final String ENCODING = "UnicodeBigUnmarked";

    private CdmaUDHBuilder cdmaUDHBuilder;

    /**
     * Slots 4, 6, 10 and 11 are the placeholders the setters replace; the other slots are fixed
     * and are counted by setPduDataLength.
     */
    private final String[] pdu = {"00", "00021002", "04", "07",
            "?", //phone number
            "08",
            "?", //length in bytes of all following parts
            "000320", "0008", "01",
            "?", //user data length
            "?", //user data
            "080100", "090100", "0A0100", "0D0106"
    };

    String getString() {
        return String.join("", pdu).toUpperCase();
    }

    void setPduParams(CdmaUDHBuilder cdmaUDHBuilder, String phoneNumber, String originalMessage) {
        setCdmaUDHBuilder(cdmaUDHBuilder);
        setPduPhoneNumber(phoneNumber);
        setPduUserData(originalMessage);
    }

    private void setCdmaUDHBuilder(CdmaUDHBuilder cdmaUDHBuilder) {
        this.cdmaUDHBuilder = cdmaUDHBuilder;
    }

    private void setPduPhoneNumber(String phoneNumber) {
        SMSCellphoneService smsCellphoneService = new SMSCellphoneService();
        String standardNumber = smsCellphoneService.getStandardCdmaNumber(phoneNumber);
        pdu[4] = smsCellphoneService.formatCdmaPduPhoneNumber(standardNumber);
    }

    private void setPduUserData(String originalUserData) {
        String encodedUD = EncodingUtils.encodeWithUCS2(ArraysUtils.getBytes(originalUserData, ENCODING));
        StringBuilder userData = new StringBuilder();
        // The user data is assembled as a bit string: the fixed prefix, an 8-bit character count,
        // the header bits and the encoded text bits. It is converted to hex only once, at the end.
        userData.append("00100");
        // the 6-byte header counts as 3 UCS2 characters
        int userDataAndUDHLength = originalUserData.length() + UDH_LENGTH / 2;
        // For a 67-character part: 67 + 3 = 70, written as "01000110".
        userData.append(NumeralUtils.convertNumber2BinaryStr("%08d", userDataAndUDHLength));
        userData.append(cdmaUDHBuilder.getString());
        userData.append(NumeralUtils.convertHexStr2BinaryStr(encodedUD));
        pdu[11] = NumeralUtils.convertBinaryStr2HexStr(userData.toString());

        setUserDataLength();
        setPduDataLength();
    }

    private void setUserDataLength() {
        // The length is in bytes: two hex characters per byte.
        pdu[10] = NumeralUtils.convertNumber2HexStr("%02x", pdu[11].length() / 2);
    }

    private void setPduDataLength() {
        int count = 0;
        // Summing from slot 7 counts every part after this length byte itself. The hex-character
        // total is halved to give bytes.
        for (int i = 7; i < pdu.length; i++) {
            count += pdu[i].length();
        }
        pdu[6] = NumeralUtils.convertNumber2HexStr("%02x", count / 2);
    }
}
