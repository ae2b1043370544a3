/*
 * A thread that reads a stream line by line in the platform default charset and passes each line
 * to a consumer running on this thread. It ends at end of stream, and an I/O error ends the loop
 * with a printed trace.
 */
package org.vallevia.launcher.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

public class StreamPumper extends Thread {

    private final InputStream stream;
    private final Consumer<String> lineConsumer;

    public StreamPumper(InputStream stream, Consumer<String> lineConsumer) {
        this.stream = stream;
        this.lineConsumer = lineConsumer;
    }

    @Override
    public void run() {
        try {
            InputStreamReader isr = new InputStreamReader(this.stream);
            BufferedReader br = new BufferedReader(isr);
            String line = null;

            while ((line = br.readLine()) != null) {

                try {
                    // A 10 ms pause per line caps delivery near 100 lines per second; an interrupt
                    // is printed and the line is still delivered.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                lineConsumer.accept(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
