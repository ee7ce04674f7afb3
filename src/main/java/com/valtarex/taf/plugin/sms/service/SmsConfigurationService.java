/*
 * Builds SMSParameters from a modem configuration node. When the caller supplies no node, the
 * configuration is loaded from the domain service instead. Missing fields do not fail here; they
 * pass through as defaults into SMSParameters' conversions.
 */
package com.valtarex.taf.plugin.sms.service;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;
import com.valtarex.taf.plugin.sms.model.SMSParameters;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_CONFIGURATION_BAUD;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_CONFIGURATION_DATA_BITS;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_CONFIGURATION_PARITY_BIT;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_CONFIGURATION_PORT;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_CONFIGURATION_SERVICE_PATH;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_CONFIGURATION_STOP_BITS;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_ERROR_CONFIGURATION_DOES_NOT_EXIST;

@Component
public class SmsConfigurationService {

    @Autowired
    private DomainServiceFactory factory;

    /**
     * Passes a null query to findFirst and takes the first record from the configuration service.
     * If no record exists, it throws MtpBusinessLogicException with the "does not exist" message
     * key.
     */
    private JsonNode loadConfiguration() {
        DomainService service = factory.get(SMS_CONFIGURATION_SERVICE_PATH);

        return QueryResultHelper.findFirst(service, null).orElseThrow(() ->
                new MtpBusinessLogicException(null, SMS_ERROR_CONFIGURATION_DOES_NOT_EXIST));
    }

    public SMSParameters getSMSParameters() {
        // Passing null forces the configuration to be loaded from storage.
        return getSMSParameters(null);
    }

    public SMSParameters getSMSParameters(JsonNode configurationNode) {
        if (configurationNode == null) {
            configurationNode = loadConfiguration();
        }

        // path() returns a missing node rather than null. asText then yields "" and asInt yields
        // 0, so an empty node gives baud 0 and parity NONE, and leaves data and stop bits at 0.
        return new SMSParameters(configurationNode.path(SMS_CONFIGURATION_PORT).asText(),
                configurationNode.path(SMS_CONFIGURATION_BAUD).asInt(),
                configurationNode.path(SMS_CONFIGURATION_PARITY_BIT).asText(),
                configurationNode.path(SMS_CONFIGURATION_DATA_BITS).asText(),
                configurationNode.path(SMS_CONFIGURATION_STOP_BITS).asText());
    }
}
