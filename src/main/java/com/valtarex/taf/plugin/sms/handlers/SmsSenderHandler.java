/*
 * Sends an SMS each time a record is created in the collection this handler is attached to. After
 * the create, it gets SMSParameters from SmsConfigurationService and runs the send-message command
 * with the created record as the message data.
 */
package com.valtarex.taf.plugin.sms.handlers;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.sms.model.SMSParameters;
import com.valtarex.taf.plugin.sms.service.SmsConfigurationService;
import com.valtarex.taf.plugin.sms.service.SmsSenderService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The type Sms sender.
 */
@Component
public class SmsSenderHandler implements OnAfterCreate {
    /**
     * The Factory.
     */
    @Autowired
    DomainServiceFactory factory;

    /**
     * The Sms sender service.
     */
    @Autowired
    private SmsSenderService smsSenderService;

    @Autowired
    private SmsConfigurationService smsConfigurationService;

    @Override
    public JsonNode onAfterCreate(JsonNode dataIn) {
        // Uses the no-argument overload, unlike the test-send action, which builds its parameters
        // from the configuration in the request.
        SMSParameters smsParameters = smsConfigurationService.getSMSParameters();
        smsSenderService.executeCommand(smsSenderService.getSendMessageCommand(), smsParameters, dataIn);
        return dataIn;
    }

}
