/*
 * Wraps one jssc serial port: opening, setting line parameters, writing, reading, closing and
 * checking the CTS line, with each failure turned into an SMSRuntimeException carrying an SMSError
 * code. Writes and reads run on one thread shared by every instance, so the caller can stop
 * waiting after three seconds, and port traffic from all instances runs one task at a time in
 * submission order. The port must be open before writing or reading, or those calls throw
 * SMS_SERIAL_PORT_CLOSED.
 */
package com.valtarex.taf.plugin.sms.service.sms.serialport;

import com.valtarex.taf.plugin.sms.enums.SMSError;
import com.valtarex.taf.plugin.sms.exceptions.SMSRuntimeException;
import com.valtarex.taf.plugin.sms.model.SMSParameters;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MySerialPort {

    private static final Logger LOGGER = LoggerFactory.getLogger(MySerialPort.class);

    /**
     * Milliseconds that writeString and readBytes wait for the executor task before giving up.
     */
    private static final long ACCESS_MODEL_TIMEOUT = 3000L;

    private final SerialPort serialPort;

    private static ExecutorService executor;

    MySerialPort(String portName) {
        serialPort = new SerialPort(portName);
    }

    /**
     * Created on first use; synchronized on the class so two threads cannot each create an
     * executor.
     */
    private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Open port
     */
    void openPort() {
        try {
            getSerialPort().openPort();
        } catch (SerialPortException e) {
            LOGGER.error("openSerialPort port failed, cause by {}, method {}, port name {}",
                    e.getMessage(), e.getMethodName(), e.getPortName());
            // closePort does nothing unless the port reports opened, so after a failed open this
            // call may leave the port untouched before the error is thrown.
            closePort();
            throw new SMSRuntimeException(e, SMSError.SMS_NO_MODEM_ERROR);
        }
    }

    /**
     * Set port params
     */
    void setPortParams(SMSParameters params) {
        try {
            final SerialPort serialPort = getSerialPort();

            serialPort.setParams(params.getBaudRate(),
                    params.getDataBits(),
                    params.getStopBits(),
                    params.getParity());

            // DTR and RTS are raised after the parameters are set; closePort lowers them again
            // before closing.
            serialPort.setDTR(true);

            serialPort.setRTS(true);

        } catch (SerialPortException e) {
            LOGGER.error("Set port params failed, cause by {}, method {}, port name {}",
                    e.getMessage(), e.getMethodName(), e.getPortName());
            throw new SMSRuntimeException(e, SMSError.SMS_INTERNAL_MODEM_ERROR);
        }
    }

    /**
     * Write string to serial port
     *
     * @param data the data write to the serial port
     */
    boolean writeString(final String data) {
        if (!isOpened()) {
            LOGGER.error("Serial port closed.");
            throw new SMSRuntimeException(SMSError.SMS_SERIAL_PORT_CLOSED);
        }

        try {
            final Future<Boolean> future = getExecutor().submit(() -> getSerialPort().writeString(data));

            // Any failure while waiting, whether a timeout, an interrupt or a jssc exception
            // wrapped in ExecutionException, becomes SMS_NO_MODEM_ERROR.
            return future.get(ACCESS_MODEL_TIMEOUT, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            LOGGER.error("Write time out, no available port, modem not found ");
            throw new SMSRuntimeException(e, SMSError.SMS_NO_MODEM_ERROR);
        }
    }

    /**
     * Read bytes from serial port
     *
     * @return the received buffer
     */
    byte[] readBytes() {
        if (!isOpened()) {
            LOGGER.error("Serial port closed.");
            throw new SMSRuntimeException(SMSError.SMS_SERIAL_PORT_CLOSED);
        }

        try {
            final Future<byte[]> future = getExecutor().submit(() -> getSerialPort().readBytes());

            // Returns whatever array jssc returns; the connection service turns a null result into
            // an empty string.
            return future.get(ACCESS_MODEL_TIMEOUT, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            LOGGER.error("Read bytes time out", e.getMessage(), e);
            throw new SMSRuntimeException(e, SMSError.SMS_RECEIVE_DATA_FAILED);
        }
    }

    /**
     * Close serial port.
     */
    void closePort() {
        try {
            // Lowers RTS then DTR before closing; when the port is not open the method does
            // nothing.
            if (isOpened()) {
                final SerialPort serialPort = getSerialPort();
                serialPort.setRTS(false);
                serialPort.setDTR(false);

                serialPort.closePort();
            }
        } catch (SerialPortException e) {
            LOGGER.error("Close port failed, cause by {}, method {}, port name {}",
                    e.getMessage(), e.getMethodName(), e.getPortName());
            throw new SMSRuntimeException(e, SMSError.SMS_INTERNAL_MODEM_ERROR);
        }
    }

    /**
     * Check serial port open or close
     *
     * @return true for opened already, false for not
     */
    boolean isOpened() {
        return getSerialPort().isOpened();
    }

    /**
     * Check CTS flow control line
     *
     * @return true for alive, false for not
     */
    boolean isCTS() {
        // Returns false both when the port is closed and when jssc fails to read the line, so
        // false does not tell these cases apart.
        if (isOpened()) {
            try {
                return getSerialPort().isCTS();
            } catch (SerialPortException e) {
                LOGGER.warn("Judge CTS error, cause by {}, method {}, port name {}",
                        e.getMessage(), e.getMethodName(), e.getPortName());
            }
        }

        return false;
    }

    private SerialPort getSerialPort() {
        return serialPort;
    }

}
