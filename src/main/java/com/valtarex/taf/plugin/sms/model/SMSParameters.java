package com.valtarex.taf.plugin.sms.model;

public class SMSParameters {

    private String portName;
    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int parity;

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
        if (parityBit.compareToIgnoreCase("PARITY_EVEN") == 0) {
            this.parity = 2;
        } else if (parityBit.compareToIgnoreCase("PARITY_ODD") == 0) {
            this.parity = 1;
        } else {
            this.parity = 0;
        }
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(String dataBits) {
        if (dataBits.compareToIgnoreCase("5") == 0) {
            this.dataBits = 5;
        } else if (dataBits.compareToIgnoreCase("6") == 0) {
            this.dataBits = 6;
        } else if (dataBits.compareToIgnoreCase("7") == 0) {
            this.dataBits = 7;
        } else if (dataBits.compareToIgnoreCase("8") == 0) {
            this.dataBits = 8;
        }
    }

    public int getStopBits() {
        return stopBits;
    }

    public void setStopBits(String stopBits) {
        if (stopBits.compareToIgnoreCase("1") == 0) {
            this.stopBits = 1;
        } else if (stopBits.compareToIgnoreCase("1.5") == 0) {
            this.stopBits = 3;
        } else if (stopBits.compareToIgnoreCase("2") == 0) {
            this.stopBits = 2;
        }
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }
}
