/*
 * Runs the plugin's three modem commands: connection check, send, and send-with-modem-detection. A
 * send uses detection when SmsModemInitialService says the modem type must be found again.
 * Otherwise it sends to each recipient in turn. A failed plain send sets that flag back, so the
 * next send detects the modem again. Results are written per recipient to the notification audit
 * log, except on an explicit detection command.
 */
package com.valtarex.taf.plugin.sms.service;

import com.valtarex.taf.plugin.sms.exceptions.SMSRuntimeException;
import com.valtarex.taf.plugin.sms.model.SMSParameters;
import com.valtarex.taf.plugin.sms.service.sms.command.SMSSendCommandService;
import com.valtarex.taf.plugin.sms.service.sms.sender.SMSSenderFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.valtarex.taf.plugin.sms.model.MessageConstants.MOBILE;
import static com.valtarex.taf.plugin.sms.model.MessageConstants.USERNAME;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_SMSMESSAGE_MODEM_TEXT;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_SMSMESSAGE_MODEM_TO;

@Component
public class SmsSenderService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SmsSenderService.class);
    /**
     * The string values callers use as the command argument to executeCommand, exposed through the
     * getters below.
     */
    private static final String CHECK_CONNECTION_COMMAND = "checkConnection";
    private static final String SEND_MESSAGE_COMMAND = "sendMessage";
    private static final String SEND_MESSAGE_AND_INIT_MODEM_COMMAND = "sendMessageAndInitModem";

    @Autowired
    private SMSSenderFactory smsSenderFactory;

    @Autowired
    private NotificationLogEventService notificationLogEventService;

    @Autowired
    private SmsModemInitialService smsModemInitialService;

    @Autowired
    private SMSSendCommandService smsSendCommandService;

    public String getCheckConnectionCommand() {
        return CHECK_CONNECTION_COMMAND;
    }

    public String getSendMessageCommand() {
        return SEND_MESSAGE_COMMAND;
    }

    public String getSendTestMessageAndInitModemCommand() {
        return SEND_MESSAGE_AND_INIT_MODEM_COMMAND;
    }

    /**
     * synchronized makes commands on this bean run one at a time, so port setup and sends from
     * different callers do not interleave. An unrecognised command does nothing apart from the two
     * timing log lines.
     */
    public synchronized void executeCommand(String command, SMSParameters smsParameters, JsonNode messageNode) {
        long startTime = System.currentTimeMillis();
        LOGGER.error("command is {}, startTime is {}", command, startTime);

        switch (command) {
            case CHECK_CONNECTION_COMMAND:
                checkConnection(smsParameters);
                break;
            case SEND_MESSAGE_COMMAND:
                sendMessage(smsParameters, messageNode);
                break;
            case SEND_MESSAGE_AND_INIT_MODEM_COMMAND:
                // Explicit detection passes saveRecord false, so no audit events are written for
                // it.
                sendMessageAndInitModem(smsParameters, messageNode, false);
                break;
        }
        LOGGER.error("command is {}, interval is {}, port is {}", command, (System.currentTimeMillis() - startTime), smsParameters.getPortName());
    }

    private void checkConnection(SMSParameters smsParameters) {
        smsSendCommandService.executeCheckConn(smsParameters);
    }

    private void sendMessage(SMSParameters smsParameters, JsonNode messageNode) {
        // While detection is pending, an ordinary send runs it and does write audit events.
        if (smsModemInitialService.isReload()) {
            sendMessageAndInitModem(smsParameters, messageNode, true);
        } else {
            sendMessageOnly(smsParameters, messageNode);
        }
    }

    /**
     * Unlike the detection path, every recipient is tried even after a failure. For example, with
     * three numbers where the second fails, the first and third are logged as successes, the
     * second as failed, and the second's exception is rethrown after the loop.
     */
    private void sendMessageOnly(SMSParameters smsParameters, JsonNode messageNode) {
        smsSenderFactory.initSerialPort(smsParameters);

        String message = messageNode.path(SMS_SMSMESSAGE_MODEM_TEXT).asText();
        JsonNode numbersArray = messageNode.path(SMS_SMSMESSAGE_MODEM_TO);

        List<SMSRuntimeException> exceptionsCollector = Lists.newArrayList();

        // A missing "to" field yields an empty iterator, so nothing is sent and nothing is thrown.
        Iterator<JsonNode> numberNodes = numbersArray.elements();
        while (numberNodes.hasNext()) {
            JsonNode numberNode = numberNodes.next();
            String phone = numberNode.path(MOBILE).asText();

            try {
                smsSenderFactory.sendMessage(phone, message);
                notificationLogEventService.createNotificationLog(numberNode.path(USERNAME).asText(), phone, message, true, "");
            } catch (SMSRuntimeException e) {
                exceptionsCollector.add(e);
                //for any returned exception, send fail status
                notificationLogEventService.createNotificationLog(numberNode.path(USERNAME).asText(), phone, message, false, e.getLocalizedMessage());
            }
        }

        if (!exceptionsCollector.isEmpty()) {
            // Any failure marks the modem for detection again before the first collected exception
            // propagates.
            smsModemInitialService.setReload(true);
            throw exceptionsCollector.get(0);
        }
    }

    /**
     * Stops at the first failing recipient, and each recipient runs the full GSM-then-CDMA trial.
     * Audit logging happens only after the loop. With three numbers and a failure on the second,
     * deliveredCount is 1, so the first is logged as success and the second and third as failed
     * with the same error text.
     */
    private void sendMessageAndInitModem(SMSParameters smsParameters, JsonNode messageNode, boolean saveRecord) {
        smsSenderFactory.initSerialPort(smsParameters);

        String message = messageNode.path(SMS_SMSMESSAGE_MODEM_TEXT).asText();
        JsonNode numbersArray = messageNode.path(SMS_SMSMESSAGE_MODEM_TO);
        int deliveredCount = 0;
        try {
            Iterator<JsonNode> numberNodes = numbersArray.elements();
            while (numberNodes.hasNext()) {
                JsonNode numberNode = numberNodes.next();
                String phone = numberNode.path(MOBILE).asText();
                smsModemInitialService.sendMessageAndInitModem(phone, message);
                deliveredCount++;
            }
            logNotification(numbersArray, message, "", true, saveRecord);
        } catch (SMSRuntimeException e) {
            // JsonNode is Iterable, so limit and skip split the recipient array at deliveredCount
            // into sent and unsent parts.
            logNotification(Iterables.limit(numbersArray, deliveredCount), message, "", true, saveRecord);
            logNotification(Iterables.skip(numbersArray, deliveredCount), message, e.getLocalizedMessage(), false, saveRecord);
            // The exception is rethrown after logging, so the caller still sees the failure.
            throw e;
        }
    }

    /**
     * Writes one audit event per recipient node, reading username and mobile from it; it does
     * nothing when saveRecord is false.
     */
    private void logNotification(Iterable<JsonNode> numbersNode, String message, String errorMessage, boolean success, boolean saveRecord) {
        if (saveRecord) {
            for (JsonNode numberNode : numbersNode) {
                String username = numberNode.path(USERNAME).asText();
                String phone = numberNode.path(MOBILE).asText();
                notificationLogEventService.createNotificationLog(username, phone, message, success, errorMessage);
            }
        }
    }
}
