// Stand-in for the MTP host's exception for a request that breaks a business rule.
package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

public class MtpBusinessLogicException extends MtpRuntimeException {

    private static final long serialVersionUID = 1L;

    public MtpBusinessLogicException(Throwable cause, String programmaticErrorCode) {
        super(cause, HttpStatus.BAD_REQUEST, programmaticErrorCode);
    }
}
