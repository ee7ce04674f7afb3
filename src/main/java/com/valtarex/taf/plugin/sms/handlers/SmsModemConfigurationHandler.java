/*
 * Limits the SMS modem configuration collection to a single record. Before a create, it looks up
 * the configuration domain service, caching it after the first non-null result. It rejects the
 * create when that service already counts any record; otherwise the incoming data passes through
 * unchanged.
 */
package com.valtarex.taf.plugin.sms.handlers;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_CONFIGURATION_SERVICE_PATH;
import static com.valtarex.taf.plugin.sms.model.SMSConstants.SMS_ERROR_CONFIGURATION_ALREADY_EXISTS;

/**
 * The type Sms modem configuration handler.
 */
public class SmsModemConfigurationHandler implements OnBeforeCreate {

    private DomainServiceFactory domainServiceFactory;
    /**
     * Stays null until the factory returns a service, so a failed lookup is retried on the next
     * create.
     */
    private DomainService smsConfigurationDomainService;

    private static final Logger LOGGER = LoggerFactory.getLogger(SmsModemConfigurationHandler.class);

    /**
     * Instantiates a new Sms modem configuration handler.
     *
     * @param domainServiceFactory the domain service factory
     */
    public SmsModemConfigurationHandler(DomainServiceFactory domainServiceFactory) {
        this.domainServiceFactory = Objects.requireNonNull(domainServiceFactory);
    }

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        LOGGER.info("[SMSModem Sender Log]: onBeforeCreate: SmsModemConfigurationHandler");
        // A missing configuration service aborts the create with the core
        // SERVICE_DEFINITION_NOT_FOUND_FOR_PATH status and code, with the service path as its
        // parameter.
        DomainService service = getSmsConfigurationDomainService().orElseThrow(() -> new MtpRuntimeException(null, MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH.getHttpStatus(),
                MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH.getProgrammaticErrorCode(), SMS_CONFIGURATION_SERVICE_PATH));

        // count is called with a null filter. A result of 1 or more blocks the create with 405
        // METHOD_NOT_ALLOWED, so once one configuration exists no further create passes.
        if (service.count(null) > 0) {
            throw new MtpRuntimeException(null, HttpStatus.METHOD_NOT_ALLOWED, SMS_ERROR_CONFIGURATION_ALREADY_EXISTS);
        }

        return dataIn;
    }

    private Optional<DomainService> getSmsConfigurationDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(smsConfigurationDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(domainServiceFactory.get(SMS_CONFIGURATION_SERVICE_PATH));
            this.smsConfigurationDomainService = optional.orElse(null);
        }
        return optional;
    }
}
