/*
 * Fills a GSM PDU template with the recipient length and semi-octet number, the data coding
 * scheme, the user data length and the user data. The user data is the header hex followed by the
 * encoded text. The coding scheme in slot 7 decides both the charset used to get bytes and whether
 * 7-bit or UCS2 encoding is applied, so it is stored before the text is encoded.
 */
package com.valtarex.taf.plugin.sms.service.sms.message;

import com.valtarex.taf.plugin.sms.util.ArraysUtils;
import com.valtarex.taf.plugin.sms.util.EncodingUtils;
import com.valtarex.taf.plugin.sms.util.NumeralUtils;

class GsmPduBuilder {

    private SMSCellphoneService smsCellphoneService = new SMSCellphoneService();
    private static final String ASCII_ENCODE = "ASCII";
    private static final String UNICODE_ENCODE = "UnicodeBigUnmarked";
    /**
     * Replaced by determineMessageEncoding once the coding scheme is set.
     */
    private String encoding = UNICODE_ENCODE;

    /**
     * The leading "00" is the service-centre length byte, meaning the modem's default centre.
     * Message.getGsmCmgs excludes it from the AT+CMGS length.
     */
    private final String[] pdu = {"00", "51", "00",
            "?",//phone number length
            "91",
            "?",//phone number
            "00", "08",
            "00",
            "00",//user data length
            "?"};//short message content

    String getString() {
        return String.join("", pdu).toUpperCase();
    }

    //just call once, please
    void setPduParams(GsmUDHBuilder gsmUDHBuilder, String phoneNumber, String tpDcs, String originalMessage) {
        // The coding scheme must be stored before encodeMessage runs, because both the charset and
        // the encoder are chosen from slot 7.
        setPhoneParams(phoneNumber);
        setPDUHeadTpDcs(tpDcs);
        String encodedMessage = encodeMessage(originalMessage);
        String userData = gsmUDHBuilder.getHexString() + encodedMessage;
        // The length counts header plus text in bytes. For 67 UCS2 characters: 134 + 6 = 140,
        // formatted as "8c".
        setPDUHeadUDL(NumeralUtils.convertNumber2HexStr("%02x", userData.length() / 2));
        setPDUHeadUD(userData);
    }

    private void setPhoneParams(String phoneNumber) {
        String standardNumber = smsCellphoneService.getStandardGsmNumber(phoneNumber);
        String gsmPduPhoneNumber = smsCellphoneService.formatGsmPduPhoneNumber(standardNumber);
        setPDUHeadToPhoneLength(smsCellphoneService.getGsmPhoneNumberLength(standardNumber));
        setPDUHeadPhoneNumber(gsmPduPhoneNumber);
    }

    private void setPDUHeadTpDcs(String tpDcs) {
        pdu[7] = tpDcs;
        determineMessageEncoding();
    }

    private void setPDUHeadUDL(String userDataLength) {
        pdu[9] = userDataLength;
    }

    private void setPDUHeadUD(String userData) {
        pdu[10] = userData;
    }

    private void setPDUHeadToPhoneLength(String toPhoneLength) {
        pdu[3] = toPhoneLength;
    }

    private void setPDUHeadPhoneNumber(String phoneNumber) {
        pdu[5] = phoneNumber;
    }

    private String encodeMessage(String message) {
        byte[] buffer = ArraysUtils.getBytes(message, encoding);
        // With the coding scheme "08", which does not contain "00", the text is UCS2-encoded from
        // big-endian UTF-16 bytes.
        return pdu[7].contains("00") ? EncodingUtils.encodeWith7bit(buffer) : EncodingUtils.encodeWithUCS2(buffer);
    }

    private void determineMessageEncoding() {
        if (pdu[7].contains("00")) {
            encoding = ASCII_ENCODE;
        } else {
            encoding = UNICODE_ENCODE;
        }
    }
}
