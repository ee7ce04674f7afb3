#!/usr/bin/env python3
"""Stand-in for the device: a GSM or CDMA modem on a serial port, on a pseudo-terminal.

python3 stubs/modem.py <link> [gsm|cdma|gsm-only|cdma-only]

Links <link> (such as /dev/ttyUSB0) to the pseudo-terminal and answers AT commands with echo
off. AT+CNMP=19 selects GSM and AT+CNMP=22 CDMA (a modem started as gsm-only or cdma-only
answers ERROR to the other network's mode); a PDU sent with AT+CMGS=<n> is taken when the
mode selected last is the modem's own network, else it answers ERROR. Each PDU is printed."""
import os
import pty
import signal
import sys
import tty

OK_COMMANDS = ('AT', 'AT+CMGF=0', 'AT+CFUN=0', 'AT+CFUN=1')
MODES = {'AT+CNMP=19': 'gsm', 'AT+CNMP=22': 'cdma'}
CTRL_Z = b'\x1a'


def main():
    link = sys.argv[1]
    network, _, only = (sys.argv[2] if len(sys.argv) > 2 else 'gsm').partition('-')
    master, slave = pty.openpty()
    # raw, without echo; the slave end stays open so the port can be opened and closed again
    tty.setraw(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print('%s modem on %s' % (network, link), flush=True)
    try:
        serve(master, network, only == 'only')
    finally:
        os.remove(link)


def serve(master, network, only):
    mode, length, reference, buffer = network, None, 0, b''
    while True:
        buffer += os.read(master, 1024)
        while True:
            if length is not None:
                if CTRL_Z not in buffer:
                    break
                pdu, buffer = buffer.split(CTRL_Z, 1)
                print('PDU %d %s' % (length, pdu.decode()), flush=True)
                length = None
                if mode == network:
                    reference += 1
                    answer(master, '+CMGS: %d\r\n\r\nOK' % reference)
                else:
                    answer(master, 'ERROR')
            elif b'\r' in buffer:
                command, buffer = buffer.split(b'\r', 1)
                command = command.decode().strip().upper()
                if not command:
                    continue
                if command in OK_COMMANDS:
                    answer(master, 'OK')
                elif command in MODES and not (only and MODES[command] != network):
                    mode = MODES[command]
                    answer(master, 'OK')
                elif command.startswith('AT+CMGS=') and command[8:].isdigit():
                    length = int(command[8:])
                    os.write(master, b'\r\n> ')
                else:
                    answer(master, 'ERROR')
            else:
                break


def answer(master, text):
    os.write(master, ('\r\n%s\r\n' % text).encode())


if __name__ == '__main__':
    try:
        main()
    except KeyboardInterrupt:
        pass
