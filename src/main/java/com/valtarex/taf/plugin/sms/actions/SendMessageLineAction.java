/*
 * Sends a test SMS through the modem using the configuration carried in the request. The message
 * and configuration parts of dataIn.parameter are checked against their schemas and the
 * configuration is turned into SMSParameters. The action then confirms the modem answers on the
 * serial port, sends the test message together with the modem initialisation command, and flags
 * the modem initial service for reload. SMSParameters is mutable and shared along this path: the
 * Linux port probe may overwrite its port name, and the final name is what the response reports.
 */
package com.valtarex.taf.plugin.sms.actions;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.taf.plugin.sms.exceptions.SMSRuntimeException;
import com.valtarex.taf.plugin.sms.model.SMSParameters;
import com.valtarex.taf.plugin.sms.service.SerialPortService;
import com.valtarex.taf.plugin.sms.service.SmsConfigurationService;
import com.valtarex.taf.plugin.sms.service.SmsModemInitialService;
import com.valtarex.taf.plugin.sms.service.SmsSenderService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.valtarex.taf.plugin.sms.model.MessageConstants.PORT;
import static com.valtarex.taf.plugin.sms.model.MessageConstants.PORT_LIST;
import static com.valtarex.taf.plugin.sms.model.MessageConstants.PORT_NAME;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.CONFIGURATION;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.MESSAGE;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_CONFIGURATION_SCHEMA;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_MESSAGE_SCHEMA;

@Component
public class SendMessageLineAction implements OnExecuteCollectionAction {
    @Autowired
    private SchemaValidator validator;
    @Autowired
    private SmsConfigurationService smsConfigurationService;
    @Autowired
    private SmsSenderService smsSenderService;
    @Autowired
    private SmsModemInitialService smsModemInitialService;
    @Autowired
    private SerialPortService serialPortService;

    @Override
    public JsonNode onExecuteCollectionAction(JsonNode dataIn) {
        // path() gives a missing node rather than null, so an absent parameter or message still
        // reaches the validator. The configuration is read with get(), which yields null when
        // absent.
        JsonNode parameter = dataIn.path("parameter");
        JsonNode messageNode = parameter.path(MESSAGE);
        validator.validateJson(SMS_MESSAGE_SCHEMA, messageNode, SchemaValidator.ValidationLevel.POST_IN_MEMORY);
        JsonNode configurationNode = parameter.get(CONFIGURATION);
        validator.validateJson(SMS_CONFIGURATION_SCHEMA, configurationNode, SchemaValidator.ValidationLevel.POST_IN_MEMORY);
        SMSParameters smsParameters = smsConfigurationService.getSMSParameters(configurationNode);
        validateSerialPort(smsParameters);
        smsSenderService.executeCommand(smsSenderService.getSendTestMessageAndInitModemCommand(), smsParameters, messageNode);
        // Reached only when the send above returned normally; any exception earlier skips the
        // reload flag.
        smsModemInitialService.setReload(true);
        // Returns {PORT: name}, where name is the port that passed the check; on Linux this can
        // differ from the configured port.
        return JsonUtil.createObjectNode().put(PORT, smsParameters.getPortName());
    }

    private void validateSerialPort(SMSParameters smsParameters) {
        // Only an os.name equal to "Linux", ignoring case, takes the per-port probe. Every other
        // name does a single check on the configured port.
        if (System.getProperty("os.name").equalsIgnoreCase("Linux")) {
            checkLinuxConnection(smsParameters);
        } else {
            checkWindowsConnection(smsParameters);
        }
    }

    private void checkWindowsConnection(SMSParameters smsParameters) {
        smsSenderService.executeCommand(smsSenderService.getCheckConnectionCommand(), smsParameters, null);
    }

    /**
     * Finds the listing entry whose PORT_NAME matches the configured name and tries each port in
     * its PORT_LIST in order, writing that port into smsParameters before the check. The first
     * port that answers ends the search with its name left set. If every port throws
     * SMSRuntimeException, the first failure is rethrown, while other exception types escape at
     * once. With no matching entry or an empty list, nothing is thrown and the configured name
     * stays.
     */
    private void checkLinuxConnection(SMSParameters smsParameters) {
        JsonNode allPorts = serialPortService.getAllPorts();
        Iterator<JsonNode> iterator = allPorts.elements();
        while (iterator.hasNext()) {
            JsonNode element = iterator.next();
            if (element.path(PORT_NAME).asText().equalsIgnoreCase(smsParameters.getPortName())) {
                JsonNode ports = element.path(PORT_LIST);
                Iterator<JsonNode> portElements = ports.elements();
                List<RuntimeException> exceptionCollector = new ArrayList<>();
                while (portElements.hasNext()) {
                    JsonNode port = portElements.next();
                    smsParameters.setPortName(port.asText());
                    try {
                        smsSenderService.executeCommand(smsSenderService.getCheckConnectionCommand(), smsParameters, null);
                        return;
                    } catch (SMSRuntimeException e) {
                        exceptionCollector.add(e);
                    }
                }
                if (!exceptionCollector.isEmpty()) {
                    throw exceptionCollector.get(0);
                }
            }
        }
    }
}
