/*
 * Sends prebuilt PDU message parts one after another through the send-command service. Each part
 * is retried with a one-second pause, and the modem is rebooted once when a part fails its second
 * attempt.
 */
package com.valtarex.taf.plugin.sms.service.sms.sender;

import com.valtarex.taf.plugin.sms.exceptions.SMSRuntimeException;
import com.valtarex.taf.plugin.sms.service.sms.command.SMSSendCommandService;
import com.valtarex.taf.plugin.sms.service.sms.message.SMSMessage;
import com.valtarex.taf.plugin.sms.service.sms.modem.SMSModemService;
import com.valtarex.taf.plugin.sms.service.sms.serialport.SerialPortConnectionService;
import com.valtarex.taf.plugin.sms.util.ThreadUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SMSSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(SMSSender.class);

    private static final long INTERVAL_RETRIES = 1000L;

    @Autowired
    SerialPortConnectionService serialPortConnectionService;

    @Autowired
    SMSModemService smsModemService;

    @Autowired
    SMSSendCommandService sendCommandService;

    /**
     * Parts go out in list order; the first part that uses up its attempts throws, and later parts
     * are not sent.
     */
    public void sendMessage(List<SMSMessage.Message> smsMessages, int retries) {
        smsMessages.forEach(smsMessage -> sendSingleMessage(smsMessage, retries));
    }

    private void sendSingleMessage(SMSMessage.Message smsMessage, int retries) {
        int retry = 0;
        // retry is bumped before the body runs, so inside the body it holds the 1-based attempt
        // number; retries of zero or less sends nothing and returns quietly.
        while (retry++ < retries) {
            try {
                sendCommandService.executeSendPDUMessage(smsMessage.getPduString(), smsMessage.getCmgs());
                return;
            } catch (SMSRuntimeException e) {
                // With retries 3, attempt 1 fails and sleeps; attempt 2 fails, reboots the modem
                // and sleeps; attempt 3 fails and rethrows. A failing reboot throws its own error
                // and ends the loop.
                if (retry == 2) {
                    LOGGER.warn("Send message failed, retry {} times, message is {}, to phone number is {}, try reboot modem.", retry, smsMessage.getOriginalMessage(), smsMessage.getPhoneNumber());
                    smsModemService.rebootModem();
                }
                if (retry == retries) {
                    LOGGER.error("Send message failed, retry {} times, message is {}, to phone number is {}, try reboot modem.", retry, smsMessage.getOriginalMessage(), smsMessage.getPhoneNumber());
                    throw e;
                }
                LOGGER.warn("Send message failed, retry {} times, message is {}, to phone number is {}, trying...", retry, smsMessage.getOriginalMessage(), smsMessage.getPhoneNumber());
                ThreadUtils.sleep(INTERVAL_RETRIES);
            }
        }
    }

}
