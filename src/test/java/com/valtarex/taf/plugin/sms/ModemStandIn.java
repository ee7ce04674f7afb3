package com.valtarex.taf.plugin.sms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the modem stand-in stubs/modem.py on a pseudo-terminal linked as the given port,
 * and collects the PDUs that it takes.
 */
class ModemStandIn implements AutoCloseable {

    private final Process process;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    ModemStandIn(String link, String network) throws IOException, InterruptedException {
        process = new ProcessBuilder("python3", "stubs/modem.py", link, network).redirectErrorStream(true).start();
        // The script's merged output is read on a daemon thread, so this thread does not keep the
        // JVM running.
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
        // The script's first line only signals that it is ready; it is taken off the queue here,
        // so takenPdus never returns it.
        if (lines.poll(10, TimeUnit.SECONDS) == null) {
            throw new IllegalStateException("modem stand-in did not start");
        }
    }

    /** The PDUs taken since the last call, each as "length pdu". */
    List<String> takenPdus() {
        List<String> pdus = new ArrayList<>();
        // drainTo empties the queue, so each call returns only the lines that arrived after the
        // previous call.
        lines.drainTo(pdus);
        // Every line after the first is expected to start with "PDU ".
        pdus.replaceAll(line -> line.substring("PDU ".length()));
        return pdus;
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
