/*
 * Exposes the serial port listing as a collection action. It ignores the request node and returns
 * SerialPortService.getAllPorts() as is, the same listing the Linux probe in SendMessageLineAction
 * searches.
 */
package com.valtarex.taf.plugin.sms.actions;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.taf.plugin.sms.service.SerialPortService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SerialPortsAction implements OnExecuteCollectionAction {
    @Autowired
    private SerialPortService serialPortService;

    @Override
    public JsonNode onExecuteCollectionAction(JsonNode jsonNode) {
        return serialPortService.getAllPorts();
    }
}
