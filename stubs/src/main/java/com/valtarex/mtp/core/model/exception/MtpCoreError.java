// Stand-in for the MTP host's core errors: only the one that the plug-in uses.
package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

public enum MtpCoreError {
    SERVICE_DEFINITION_NOT_FOUND_FOR_PATH("mtp-core.error.service.definition.not.found.for.path", HttpStatus.NOT_FOUND);

    private final String programmaticErrorCode;
    private final HttpStatus httpStatus;

    MtpCoreError(String programmaticErrorCode, HttpStatus httpStatus) {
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
