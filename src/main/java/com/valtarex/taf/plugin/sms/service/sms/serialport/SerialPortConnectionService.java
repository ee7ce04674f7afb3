/*
 * Opens the serial port lazily from stored settings and passes text to and from it. init must run
 * before checkIfNeedOpenSerialPort, which must run before send, receive or isCTS.
 */
package com.valtarex.taf.plugin.sms.service.sms.serialport;

import com.valtarex.taf.plugin.sms.model.SMSParameters;
import com.valtarex.taf.plugin.sms.util.NativeLibUtils;

import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;

@Component
public class SerialPortConnectionService {

    private MySerialPort mySerialPort;

    private SMSParameters smsParameters;

    /**
     * Runs when the bean is destroyed, unloading native libraries tied to MySerialPort.
     */
    @PreDestroy
    private void unloadNativeLibs() {
        NativeLibUtils.unloadNativeLibs(MySerialPort.class);
    }

    public void init(SMSParameters parameters) {
        this.smsParameters = parameters;
    }

    public void checkIfNeedOpenSerialPort() {
        if (mySerialPort == null || !mySerialPort.isOpened()) {
            openSerialPort();
        }
    }

    private void openSerialPort() {
        // A new port object replaces the previous one on each open.
        mySerialPort = new MySerialPort(smsParameters.getPortName());
        mySerialPort.openPort();
        mySerialPort.setPortParams(smsParameters);
    }

    public void closeSerialPort() {
        if (mySerialPort != null && mySerialPort.isOpened()) {
            mySerialPort.closePort();
        }
    }

    public void send(String buffer) {
        mySerialPort.writeString(buffer);
    }

    public String receive() {
        final byte[] receiveBuffer = mySerialPort.readBytes();

        // Null becomes an empty string; otherwise the bytes are decoded with the platform default
        // charset and trimmed.
        return receiveBuffer == null ? "" : new String(receiveBuffer).trim();
    }

    public boolean isCTS() {
        return mySerialPort.isCTS();
    }


}
