/*
 * Records the outcome of each SMS delivery attempt as an audit event. The event is built as a JSON
 * object and created through the "events" domain service, with contact details and the success or
 * failure status placed in a nested "data" object.
 */
package com.valtarex.taf.plugin.sms.service;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NotificationLogEventService {

    private static String T_EVT_NOTIFICATION_LOG_TYPE = "t_evt_app_notification_log";
    private static String EVENTS_SERVICE = "events";
    private static String SUCCESS = "Success";
    private static String FAILED = "Failed";

    @Autowired
    private DomainServiceFactory factory;

    public void createNotificationLog(String contactName, String contactAddress, String message, boolean success, String statusMessage) {
        ObjectNode body = JsonUtil.createObjectNode();

        body.put("category", "Audit");
        body.put("type", T_EVT_NOTIFICATION_LOG_TYPE);
        // Current time in UTC, written in Joda's ISO-8601 string form.
        body.put("timestamp", DateTime.now(DateTimeZone.UTC).toString());
        body.put("severityProgrammaticName", "Information");
        body.put("message", message);
        // The contact name is stored as the event origin, and the phone number goes under
        // data.contactAddress.
        body.put("originId", contactName);

        body.putObject("data")
                .put("contactAddress", contactAddress)
                .put("actionType", "SMS")
                .put("status", success ? SUCCESS : FAILED)
                .put("statusMessage", statusMessage);
        // Each call creates exactly one event record.
        factory.get(EVENTS_SERVICE).create(body);
    }
}
