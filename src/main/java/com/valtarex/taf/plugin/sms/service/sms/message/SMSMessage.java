/*
 * Turns a phone number and a text into one PDU string per message part. newInstance checks the
 * number, throwing SMSRuntimeException if it is invalid, and sets the coding scheme and per-part
 * character limit. build splits the text by that limit and gives each part a fresh GSM or CDMA PDU
 * builder. Every part shares one header builder, which holds a random reference and the part count
 * and has the part number updated per part. Each inner Message keeps the part text and PDU and
 * derives the AT+CMGS length from the modem type most recently passed to build.
 */
package com.valtarex.taf.plugin.sms.service.sms.message;

import com.valtarex.taf.plugin.sms.enums.SMSError;
import com.valtarex.taf.plugin.sms.exceptions.SMSRuntimeException;
import com.valtarex.taf.plugin.sms.service.sms.modem.SMSModemType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMSMessage {

    private SMSMessage() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(SMSMessage.class);

    /**
     * Both limits are replaced by determineSMSMessageFormat during newInstance.
     */
    private int tpUdLength = 160; //number of characters for single sms
    private int maxSingleMessageLength = 153;  //number of characters for single sms message content
    private String encoding;
    private String tpDcs;
    private String phoneNumber;
    private String originalMessage;
    private SMSModemType smsModemType;

    public static SMSMessage newInstance(String phoneNumber, String originalMessage) {
        SMSMessage smsMessage = new SMSMessage();
        smsMessage.setPhoneNumber(phoneNumber);
        smsMessage.setOriginalMessage(originalMessage);
        smsMessage.determineSMSMessageFormat();
        return smsMessage;
    }

    public List<Message> build(SMSModemType modemType) {
        this.smsModemType = modemType;
        // Any type other than GSM_MODEM, null included, produces CDMA PDUs.
        return modemType == SMSModemType.GSM_MODEM ? buildGsmMessages() : buildCdmaMessage();
    }

    private List<Message> buildCdmaMessage() {
        return produceAssembledCdmaMessage();
    }

    private List<Message> buildGsmMessages() {
        return produceAssembledGsmMessage();
    }

    private void setPhoneNumber(String phoneNumber) {
        checkPhoneNumber(phoneNumber);
        this.phoneNumber = phoneNumber;
    }

    private void setOriginalMessage(String originalMessage) {
        this.originalMessage = originalMessage;
    }

    private List<Message> produceAssembledGsmMessage() {
        List<Message> pduMessages = new ArrayList<>();
        GsmUDHBuilder gsmUdhBuilder = new GsmUDHBuilder();
        int longMessageSplitCount = getLongMessageSplitCount(originalMessage);
        gsmUdhBuilder.setUDHeadTotalMessagesNumber((byte) longMessageSplitCount);
        // One reference, from 0 to 254, is shared by every part so a receiver can group them.
        // Values above 127 become negative as a byte but keep the same bit pattern.
        gsmUdhBuilder.setUDHeadMessageIdentify((byte) (Math.random() * 255));
        // index is incremented before the body runs, so parts are numbered from 1 to the count.
        // For 150 characters with a 67-character limit there are 3 parts: [0,67), [67,134) and
        // [134,150).
        for (int index = 0; index++ < longMessageSplitCount; ) {
            gsmUdhBuilder.setUDHeadMessageSerialNumber((byte) index);
            String splitMessage = originalMessage.substring(getStartPointer(index), getEndPointer(index));
            GsmPduBuilder gsmPduBuilder = new GsmPduBuilder();
            // The shared header builder is read inside setPduParams right after its part number is
            // set, so each PDU carries its own number.
            gsmPduBuilder.setPduParams(gsmUdhBuilder, phoneNumber, tpDcs, splitMessage);
            pduMessages.add(new Message(splitMessage, phoneNumber, gsmPduBuilder.getString()));
        }
        return pduMessages;
    }

    private List<Message> produceAssembledCdmaMessage() {
        List<Message> messages = new ArrayList<>();
        CdmaUDHBuilder cdmaUDHBuilder = new CdmaUDHBuilder();
        int longMessageSplitCount = getLongMessageSplitCount(originalMessage);
        cdmaUDHBuilder.setTotalMessagesNumber(longMessageSplitCount);
        cdmaUDHBuilder.setUDHeadMessageIdentify((int) (Math.random() * 255));
        for (int index = 0; index++ < longMessageSplitCount; ) {
            cdmaUDHBuilder.setMessageSerialNumber(index);
            String splitMessage = originalMessage.substring(getStartPointer(index), getEndPointer(index));
            CdmaPduBuilder pduBuilder = new CdmaPduBuilder();
            pduBuilder.setPduParams(cdmaUDHBuilder, phoneNumber, splitMessage);
            messages.add(new Message(splitMessage, phoneNumber, pduBuilder.getString()));
        }
        return messages;
    }

    /**
     * An empty message gives 0 parts, so build returns an empty list.
     */
    private int getLongMessageSplitCount(String longMessage) {
        return (int) Math.ceil((double) longMessage.length() / maxSingleMessageLength);
    }

    private int getStartPointer(int index) {
        return (index - 1) * maxSingleMessageLength;
    }

    private int getEndPointer(int index) {
        int endPointer = index * maxSingleMessageLength;
        return endPointer < originalMessage.length() ? endPointer : originalMessage.length();
    }

    public class Message {

        private String originalMessage;
        private String phoneNumber;
        private String pduString;

        Message(String originalMessage, String phoneNumber, String pduString) {
            this.originalMessage = originalMessage;
            this.phoneNumber = phoneNumber;
            this.pduString = pduString;
        }

        /**
         * The CDMA AT+CMGS length counts every PDU byte.
         */
        private int getCdmaCmgs() {
            return pduString.length() / 2;
        }

        /**
         * The GSM length leaves out the leading service-centre byte (two hex characters).
         */
        private int getGsmCmgs() {
            return (pduString.length() - 2) / 2;
        }

        public int getCmgs() {
            // Reads the type from the outer instance, so the result follows the most recent build
            // call; before any build the type is null and the CDMA count is used.
            return SMSMessage.this.smsModemType == SMSModemType.GSM_MODEM ? getGsmCmgs() : getCdmaCmgs();
        }

        public String getPduString() {
            return pduString;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getOriginalMessage() {
            return originalMessage;
        }
    }

    private void checkPhoneNumber(String phoneNumber) {
        SMSCellphoneService smsCellphoneService = new SMSCellphoneService();
        // A number of spaces alone passes the length check but is empty after trimming, so the
        // regex rejects it.
        if (phoneNumber.length() == 0 || !smsCellphoneService.isPhoneNumberLegal(phoneNumber)) {
            LOGGER.error("Invalid phone number {}", phoneNumber);
            throw new SMSRuntimeException(SMSError.SMS_INVALID_PHONE_NUMBER);
        }
    }

    /**
     * Returns "08" for any input, so determineSMSMessageFormat always takes the UCS2 branch.
     */
    private String getTpDcs(String source) {
        return "08";
    }

    private void determineSMSMessageFormat() {
        tpDcs = getTpDcs(originalMessage); //08 : unicode(UCS2 BIG-ENDIAN)
        if (tpDcs.contains("00")) { //00: GSM 7-bit default alphabet
            tpUdLength = 160;
            maxSingleMessageLength = 146;
        } else {
            // 70 UCS2 characters fill 140 bytes; the 6-byte header takes the room of 3 characters,
            // leaving 67 per part (67 × 2 + 6 = 140).
            tpUdLength = 70;
            maxSingleMessageLength = 67;
        }
    }
}
