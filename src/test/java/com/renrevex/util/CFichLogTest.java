/*
 * Checks that CFichLog writes level-0 messages and exceptions with their class and text to the
 * file FICHERO, and leaves out a level-3 message.
 */
package com.renrevex.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CFichLogTest {

    @Test
    public void escribeSegunElNivel() throws Exception {
        // The nanoTime mark separates this run's lines from older content in the same log file.
        String marca = "marca-" + System.nanoTime();
        CFichLog.WriteInfoLog(0, "CFichLogTest", marca + "-importante");
        CFichLog.WriteInfoLog(3, "CFichLogTest", marca + "-detalle");
        CFichLog.WriteException(new IllegalStateException("fallo"), marca + "-excepcion");
        String log = new String(Files.readAllBytes(new File(CFichLog.FICHERO).toPath()));
        assertTrue(log.contains("[CFichLogTest] " + marca + "-importante"));
        assertFalse(log.contains(marca + "-detalle"));
        assertTrue(log.contains(marca + "-excepcion"));
        assertTrue(log.contains("java.lang.IllegalStateException: fallo"));
    }
}
