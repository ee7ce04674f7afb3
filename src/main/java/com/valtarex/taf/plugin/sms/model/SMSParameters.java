/*
 * Holds serial port settings for the modem and turns the stored text values for parity, data bits
 * and stop bits into jssc SerialPort int constants. The constructor runs each setter once, so the
 * getters return values ready to pass to jssc. Baud rate and port name are stored unchanged.
 */
package com.valtarex.taf.plugin.sms.model;

import jssc.SerialPort;

public class SMSParameters {

    private String portName;
    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int parity;

    /**
     * Parity, data bits and stop bits arrive as strings, e.g. from SmsConfigurationService, and
     * each setter converts its value.
     */
    public SMSParameters(String portName, int baudRate, String parity, String dataBits, String stopBits) {
        setPortName(portName);
        setBaudRate(baudRate);
        setParity(parity);
        setDataBits(dataBits);
        setStopBits(stopBits);
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public int getParity() {
        return parity;
    }

    // 2 = even, 1 = odd, 0 = none
    public void setParity(String parityBit) {
        // Matching ignores case, so "parity_even" also selects even parity. Any other text, the
        // empty string included, falls through to PARITY_NONE. A null argument throws
        // NullPointerException because compareToIgnoreCase is called on it.
        if (parityBit.compareToIgnoreCase("PARITY_EVEN") == 0) {
            this.parity = SerialPort.PARITY_EVEN;
        } else if (parityBit.compareToIgnoreCase("PARITY_ODD") == 0) {
            this.parity = SerialPort.PARITY_ODD;
        } else {
            this.parity = SerialPort.PARITY_NONE;
        }
    }

    public int getDataBits() {
        return dataBits;
    }

    /**
     * Only "5" to "8" are recognised. Any other value leaves the field unchanged, which is 0 when
     * the object was built by the constructor.
     */
    public void setDataBits(String dataBits) {
        if (dataBits.compareToIgnoreCase("5") == 0) {
            this.dataBits = SerialPort.DATABITS_5;
        } else if (dataBits.compareToIgnoreCase("6") == 0) {
            this.dataBits = SerialPort.DATABITS_6;
        } else if (dataBits.compareToIgnoreCase("7") == 0) {
            this.dataBits = SerialPort.DATABITS_7;
        } else if (dataBits.compareToIgnoreCase("8") == 0) {
            this.dataBits = SerialPort.DATABITS_8;
        }
    }

    public int getStopBits() {
        return stopBits;
    }

    /**
     * Accepts "1", "1.5" or "2". Any other value leaves the field unchanged, 0 after construction.
     */
    public void setStopBits(String stopBits) {
        if (stopBits.compareToIgnoreCase("1") == 0) {
            this.stopBits = SerialPort.STOPBITS_1;
        } else if (stopBits.compareToIgnoreCase("1.5") == 0) {
            this.stopBits = SerialPort.STOPBITS_1_5;
        } else if (stopBits.compareToIgnoreCase("2") == 0) {
            this.stopBits = SerialPort.STOPBITS_2;
        }
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }
}
