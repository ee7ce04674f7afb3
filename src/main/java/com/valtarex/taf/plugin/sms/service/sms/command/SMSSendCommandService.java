/*
 * Drives a serial-port modem with AT commands to check the connection, send one PDU-mode message,
 * select a network mode and restart the radio. Each public method waits briefly and makes sure the
 * port is open through SerialPortConnectionService. It then sends its commands and closes the port
 * in a finally block, so the port is released even when an SMSRuntimeException is thrown.
 * executeCheckConn is the only method that passes SMSParameters to init; the others call no init.
 * A command counts as failed when its polled reply is empty or contains ERROR.
 */
package com.valtarex.taf.plugin.sms.service.sms.command;

import com.valtarex.taf.plugin.sms.enums.SMSError;
import com.valtarex.taf.plugin.sms.exceptions.SMSRuntimeException;
import com.valtarex.taf.plugin.sms.model.SMSParameters;
import com.valtarex.taf.plugin.sms.service.sms.modem.SMSModemType;
import com.valtarex.taf.plugin.sms.service.sms.serialport.SerialPortConnectionService;
import com.valtarex.taf.plugin.sms.util.ThreadUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SMSSendCommandService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SMSSendCommandService.class);

    private static final long SLEEP_250_MILLIS = 250L;
    private static final long SLEEP_500_MILLIS = 500L;
    private static final long SLEEP_1000_MILLIS = 1000L;
    private static final long INTERVAL_AFTER_MODEM_SETTING = 2000L;
    /**
     * Upper bound for polling in receiveResult, not a fixed wait: polling stops at the first
     * non-empty reply.
     */
    private static final long INTERVAL_BETWEEN_SEND_AND_RECEIVE = 6000L;
    private static final long INTERVAL_REBOOT_MODEM = 10000L;

    @Autowired
    SerialPortConnectionService serialPortConnectionService;

    /**
     * PDU mode has to be selected before AT+CMGS, because the message body written afterwards is a
     * hex PDU rather than text.
     */
    private static final String SET_ENCODING_PDU_METHOD = "AT+CMGF=0\r";
    private static final String SET_MESSAGE_LENGTH_PREFIX = "AT+CMGS=";
    private static final String CHECK_CONNECTION = "AT\r";
    private static final String CLOSE_COMMUNICATION = "AT+CFUN=0\r";
    private static final String START_COMMUNICATION = "AT+CFUN=1\r";
    private static final String SET_MODE_TO_GSM_AND_WCDMA_ONLY = "AT+CNMP=19\r";
    private static final String SET_MODE_TO_CDMA_AND_EVDO_ONLY = "AT+CNMP=22\r";

    public void executeCheckConn(SMSParameters smsParameters) {
        try{
            ThreadUtils.sleep(SLEEP_500_MILLIS);
            serialPortConnectionService.init(smsParameters);
            serialPortConnectionService.checkIfNeedOpenSerialPort();
            // With no interval given, sendAndReceiveResult waits 1000 ms before it starts polling
            // for the reply.
            String result = sendAndReceiveResult(CHECK_CONNECTION);
            if (isCommandFailed(result)) {
                LOGGER.error("Check connection failed, command is {}", CHECK_CONNECTION);
                throw new SMSRuntimeException(SMSError.SMS_OPEN_PORT_ERROR);
            }
        } finally {
            serialPortConnectionService.closeSerialPort();
        }
    }

    public void executeSendPDUMessage(String pduMessage, int pduLength) {
        try{
            ThreadUtils.sleep(SLEEP_250_MILLIS);
            serialPortConnectionService.checkIfNeedOpenSerialPort();
            // Only the reply to the final PDU write decides success; the mode and length replies
            // are read so they do not mix into later reads.
            sendAndReceiveResult(SET_ENCODING_PDU_METHOD, SLEEP_250_MILLIS);
            // pduLength is the byte count AT+CMGS expects, such as the value Message.getCmgs
            // computes; for 25 the command is "AT+CMGS=25\r".
            String setMessageLengthCommand = SET_MESSAGE_LENGTH_PREFIX + pduLength + "\r";
            sendAndReceiveResult(setMessageLengthCommand, SLEEP_250_MILLIS);
            // Character 26 is Ctrl-Z, which ends PDU input after AT+CMGS and makes the modem
            // submit the message.
            String result = sendAndReceiveResult(pduMessage + (char) 26 + "\r", SLEEP_250_MILLIS);
            if (isCommandFailed(result)) {
                LOGGER.error("Send PDU message failed, message is {}, length is {}", pduMessage, pduLength);
                throw new SMSRuntimeException(SMSError.SMS_SEND_MESSAGE_FAILED);
            }
        } finally {
            serialPortConnectionService.closeSerialPort();
        }
    }

    public void executeModemSetting(SMSModemType modemType) {
        try{
            ThreadUtils.sleep(SLEEP_500_MILLIS);
            serialPortConnectionService.checkIfNeedOpenSerialPort();
            // Any type other than GSM_MODEM, null included, selects the CDMA/EVDO mode command.
            String command = SMSModemType.GSM_MODEM == modemType ? SET_MODE_TO_GSM_AND_WCDMA_ONLY : SET_MODE_TO_CDMA_AND_EVDO_ONLY;
            String result = sendAndReceiveResult(command, INTERVAL_AFTER_MODEM_SETTING);
            if (isCommandFailed(result)) {
                LOGGER.error("Setting SMS modem failed, command is {}", command);
                throw new SMSRuntimeException(SMSError.SMS_INTERNAL_MODEM_ERROR);
            }
        } finally {
            serialPortConnectionService.closeSerialPort();
        }
    }

    public void executeRebootModem() {
        try{
            ThreadUtils.sleep(SLEEP_500_MILLIS);
            serialPortConnectionService.checkIfNeedOpenSerialPort();
            // The radio is switched off (CFUN=0) and then back on, with a 10 s wait after each;
            // only the reply to switching it on is checked.
            sendAndReceiveResult(CLOSE_COMMUNICATION, INTERVAL_REBOOT_MODEM);
            String result = sendAndReceiveResult(START_COMMUNICATION, INTERVAL_REBOOT_MODEM);
            if (isCommandFailed(result)) {
                LOGGER.error("Reboot SMS modem failed, command is {}", START_COMMUNICATION);
                throw new SMSRuntimeException(SMSError.SMS_INTERNAL_MODEM_ERROR);
            }
            // A further 10 s pause after a successful restart, before the port is closed and
            // another command can run.
            ThreadUtils.sleep(INTERVAL_REBOOT_MODEM);
        } finally {
            serialPortConnectionService.closeSerialPort();
        }
    }

    /**
     * StringUtils.isEmpty also treats null as failure; the ERROR match needs no case handling
     * because receiveResult has already upper-cased the reply.
     */
    private boolean isCommandFailed(String result) {
        if (StringUtils.isEmpty(result) || result.contains("ERROR")) {
            return true;
        }
        return false;
    }

    private String sendAndReceiveResult(final String message) {
        return sendAndReceiveResult(message, null);
    }

    /**
     * A null interval falls back to the 1000 ms default; either way the reply is then polled by
     * receiveResult.
     */
    private String sendAndReceiveResult(final String message, final Long sendAndReceiveInterval) {
        serialPortConnectionService.send(message);
        if (null != sendAndReceiveInterval) {
            ThreadUtils.sleep(sendAndReceiveInterval);
        } else {
            ThreadUtils.sleep(SLEEP_1000_MILLIS);
        }
        return receiveResult();
    }

    /**
     * Polls every 500 ms while receive returns "" and less than 6000 ms has passed; Math.abs keeps
     * a backwards clock jump from extending the loop. For example, a reply that appears after
     * about 1.2 s is read on the third poll, at about 1.5 s. After the timeout the empty string is
     * returned, and isCommandFailed treats it as a failure.
     */
    private String receiveResult() {
        long beginTime = System.currentTimeMillis();
        String result;
        do {
            ThreadUtils.sleep(SLEEP_500_MILLIS);
            result = serialPortConnectionService.receive();
        } while ("".equals(result) && Math.abs(System.currentTimeMillis() - beginTime) < INTERVAL_BETWEEN_SEND_AND_RECEIVE);
        return result.toUpperCase();
    }
}
