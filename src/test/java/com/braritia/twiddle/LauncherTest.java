/*
 * Runs Launcher.start with start.activity naming TutorialActivity and checks the printed Screen
 * line, capturing standard output meanwhile.
 */
package com.braritia.twiddle;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LauncherTest extends TwiddleTestCase {

    @Test
    public void theStartCommandStartsTheActivityItIsGiven() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("start.activity", "com.braritia.twiddle.activities.TutorialActivity");
        System.setOut(new PrintStream(printed, true));
        try {
            new Launcher().start();
        } finally {
            System.setOut(out);
            System.clearProperty("start.activity");
        }
        assertTrue(printed.toString(), printed.toString().contains("Screen: com.braritia.twiddle.activities.TutorialActivity"));
    }
}
