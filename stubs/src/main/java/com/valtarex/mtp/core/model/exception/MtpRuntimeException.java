// Stand-in for the MTP host's runtime exception: carries the HTTP status, the programmatic
// error code (its message) and any errors, such as a schema validator's messages.
package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

public class MtpRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final HttpStatus httpStatus;
    private final transient Object errors;

    public MtpRuntimeException(Throwable cause, HttpStatus httpStatus, String programmaticErrorCode, Object... localizationParameters) {
        this(cause, null, httpStatus, programmaticErrorCode, localizationParameters);
    }

    public MtpRuntimeException(Throwable cause, Object errors, HttpStatus httpStatus, String programmaticErrorCode, Object... localizationParameters) {
        super(programmaticErrorCode, cause);
        this.errors = errors;
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public Object getErrors() {
        return errors;
    }
}
