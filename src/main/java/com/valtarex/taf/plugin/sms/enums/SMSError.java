/*
 * Catalog of SMS plugin failures, each pairing a programmatic error code with the HTTP status to
 * return. SMSRuntimeException reads both values from the constant it is given.
 */
package com.valtarex.taf.plugin.sms.enums;

import org.springframework.http.HttpStatus;

public enum SMSError {
    SMS_INTERNAL_MODEM_ERROR("taf-plugin-sms-modem.error.internal.error", HttpStatus.INTERNAL_SERVER_ERROR),
    SMS_SERIAL_PORT_CLOSED("taf-plugin-sms-modem.error.serial.port.closed", HttpStatus.INTERNAL_SERVER_ERROR),
    SMS_SEND_MESSAGE_FAILED("taf-plugin-sms-modem.error.sent.message.failed", HttpStatus.INTERNAL_SERVER_ERROR),
    SMS_RECEIVE_DATA_FAILED("taf-plugin-sms-modem.error.receive.data", HttpStatus.INTERNAL_SERVER_ERROR),
    SMS_INITIAL_MODEM_FAILED("taf-plugin-sms-modem.error.initial.modem", HttpStatus.INTERNAL_SERVER_ERROR),
    SMS_NO_MODEM_ERROR("taf-plugin-sms-modem.error.sms.no.modem", HttpStatus.INTERNAL_SERVER_ERROR),
    SMS_REBOOT_MODEM_ERROR("taf-plugin-sms-modem.error.reboot.modem.failed", HttpStatus.INTERNAL_SERVER_ERROR),
    /**
     * Only this constant and SMS_INVALID_PHONE_NUMBER map to 400 BAD_REQUEST; every other constant
     * maps to 500 INTERNAL_SERVER_ERROR.
     */
    SMS_OPEN_PORT_ERROR("taf-plugin-sms-modem.error.open.port", HttpStatus.BAD_REQUEST),
    SMS_INVALID_PHONE_NUMBER("taf-plugin-sms-modem.error.invalid.phone.number", HttpStatus.BAD_REQUEST),
    SMS_UNSUPPORTED_ENCODING_EXCEPTION("taf-plugin-sms-modem.error.unsupported.encoding", HttpStatus.INTERNAL_SERVER_ERROR);

    /**
     * Set once by the constructor and only read afterwards, through the getters.
     */
    private String programmaticErrorCode;
    private HttpStatus httpStatus;

    SMSError(String programmaticErrorCode, HttpStatus httpStatus) {
        this.programmaticErrorCode = programmaticErrorCode;
        this.httpStatus = httpStatus;
    }

    public String getProgrammaticErrorCode() {
        return programmaticErrorCode;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
