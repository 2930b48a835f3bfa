package com.torvozo.anrdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnrSupervisorTest {
    /** The main looper is not run here, so the heartbeat is never answered: an ANR is reported. */
    @Test
    public void blockedMainThreadIsReportedToTheHandlerWithItsStack() throws Exception {
        BlockingQueue<Throwable> reports = new ArrayBlockingQueue<>(4);
        AnrSupervisor supervisor = new AnrSupervisor();
        supervisor.setExceptionHandler((thread, ex) -> reports.offer(ex));
        supervisor.setAnrTimeout(200);
        supervisor.start();
        Throwable report = reports.poll(5, TimeUnit.SECONDS);
        supervisor.stop();

        assertTrue(report instanceof AnrSupervisor.AnrException);
        assertEquals("ANR detected", report.getMessage());
        // the stack is the main (here: test) thread's, stuck in this method
        boolean here = false;
        for (StackTraceElement e : report.getStackTrace()) {
            here |= e.getMethodName().equals("blockedMainThreadIsReportedToTheHandlerWithItsStack");
        }
        assertTrue(here);
    }
}
