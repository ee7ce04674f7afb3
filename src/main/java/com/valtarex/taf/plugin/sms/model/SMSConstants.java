/*
 * Shared string keys for the SMS plugin: schema identifiers, domain service paths, field names in
 * the modem configuration and message nodes, and message keys for errors. Only fields are
 * declared, so any value is reached statically, as SmsConfigurationService and SmsSenderService do
 * through static imports.
 */
package com.valtarex.taf.plugin.sms.model;

public abstract class SMSConstants {

    /**
     * Identifiers of the configuration and message definition schemas. No code here reads them.
     */
    public static final String SMS_CONFIGURATION_SCHEMA = "http://valtarex.com/schemas/sms/sms-modem-configuration-definition-schema-v1";
    public static final String SMS_MESSAGE_SCHEMA = "http://valtarex.com/schemas/sms-definition-schema-v1";

    public static final String MESSAGE = "message";
    public static final String CONFIGURATION = "configuration";

    /**
     * Service paths passed to DomainServiceFactory.get; SmsConfigurationService loads the modem
     * configuration from SMS_CONFIGURATION_SERVICE_PATH.
     */
    public static final String SMS_SERVICE_PATH = "smsmessages";
    public static final String SMS_CONFIGURATION_SERVICE_PATH = "smsmodemconfiguration";
    public static final String SMS_CONFIGURATION_PORT = "port";

    /**
     * Field names that SmsConfigurationService reads from the stored configuration node
     * (SMS_CONFIGURATION_PORT included) to build SMSParameters.
     */
    public static final String SMS_CONFIGURATION_BAUD = "baud";
    public static final String SMS_CONFIGURATION_PARITY_BIT = "parityBit";
    public static final String SMS_CONFIGURATION_DATA_BITS = "dataBits";
    public static final String SMS_CONFIGURATION_STOP_BITS = "stopBits";

    //SMS Provider
    public static final String SMS_PROVIDER_MODEL_TYPE = "SmsProvider";
    public static final String SMS_PROVIDER_PATH = "smsproviders";

    //SMS Provider Attributes
    public static final String SMS_PROVIDER_ENABLED_ATTR = "enabled";
    public static final String SMS_PROVIDER_SERVICE_PATH_ATTR = "servicePath";
    public static final String SMS_PROVIDER_MODEM_SERVICE = "modemsmsmessages";

    // Validation
    public static final String SMS_ERROR_CONFIGURATION_ALREADY_EXISTS = "taf-plugin-sms-modem.error.configuration.already.exists";
    public static final String SMS_ERROR_CONFIGURATION_DOES_NOT_EXIST = "taf-plugin-sms-modem.error.configuration.does.not.exist";

    // Modem
    public static final String SMS_ERROR_UNABLE_TO_INITIALIZE_MODEM = "taf-plugin-sms-modem.error.unable.to.initialize.modem";
    public static final String SMS_ERROR_INCOMPLETE_TRANSMISSION = "taf-plugin-sms-modem.error.incomplete.transmission";
    public static final String SMS_ERROR_PHONE_NUMBER_EMPTY = "taf-plugin-sms-modem.error.phone.number.empty";
    public static final String SMS_ERROR_PHONE_NUMBER_INCORRECT = "taf-plugin-sms-modem.error.phone.number.incorrect";
    public static final String SMS_ERROR_NO_SIM_CARD = "taf-plugin-sms-modem.error.no.sim.card";
    public static final String SMS_ERROR_NO_MODEM = "taf-plugin-sms-modem.error.no.modem";
    public static final String SMS_ERROR_TRANSMISSION_HALT = "taf-plugin-sms-modem.error.send.halt";

    //SMS_SMSMESSAGE
    public static final String SMS_SMSMESSAGE_MODEM_TEXT = "text";
    public static final String SMS_SMSMESSAGE_MODEM_TO = "to";

    /**
     * The class is already abstract, so it cannot be instantiated; the protected constructor still
     * allows subclasses.
     */
    protected SMSConstants() {
    }
}
