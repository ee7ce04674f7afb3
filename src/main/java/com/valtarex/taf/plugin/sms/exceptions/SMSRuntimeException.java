/*
 * Runtime exception for SMS failures that turns an SMSError into the HTTP status and programmatic
 * error code that MtpRuntimeException takes. A null error falls back to SMS_INTERNAL_MODEM_ERROR,
 * which gives 500 and that constant's code.
 */
package com.valtarex.taf.plugin.sms.exceptions;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.sms.enums.SMSError;

public class SMSRuntimeException extends MtpRuntimeException {

    private static final long serialVersionUID = -3967585298786122096L;
    private static final SMSError DEFAULT_SMS_ERROR = SMSError.SMS_INTERNAL_MODEM_ERROR;

    public SMSRuntimeException(Throwable cause, SMSError error, Object... localizationParameters) {
        super(cause, error == null ? DEFAULT_SMS_ERROR.getHttpStatus()
                : error.getHttpStatus(),
                error == null ? DEFAULT_SMS_ERROR.getProgrammaticErrorCode()
                        : error.getProgrammaticErrorCode(),
                localizationParameters);
    }

    /**
     * Passes a null cause, for failures that do not wrap another exception.
     */
    public SMSRuntimeException(SMSError error, Object... localizationParameters) {
        this(null, error, localizationParameters);
    }

    /**
     * Same mapping, but also forwards an extra errors object to the parent constructor.
     */
    public SMSRuntimeException(Throwable cause, Object errors, SMSError error, Object... localizationParameters) {
        super(cause, errors, error == null ? DEFAULT_SMS_ERROR.getHttpStatus()
                : error.getHttpStatus(),
                error == null ? DEFAULT_SMS_ERROR.getProgrammaticErrorCode()
                        : error.getProgrammaticErrorCode(),
                localizationParameters);
    }
}
