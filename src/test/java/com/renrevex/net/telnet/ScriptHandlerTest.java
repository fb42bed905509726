/*
 * Checks that ScriptHandler keeps partial match progress between byte buffers fed one after
 * another.
 */
package com.renrevex.net.telnet;

import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptHandlerTest {

    @Test
    public void patronPartidoEnDosBuffers() {
        ScriptHandler handler = new ScriptHandler();
        assertTrue(handler.match(new byte[0], 0));
        handler.setup("login:");
        // "log" is only a prefix of "login:", so this returns false, and the next buffer, "in: ",
        // completes the match.
        assertFalse(handler.match("xx log".getBytes(), 6));
        assertTrue(handler.match("in: ".getBytes(), 4));
    }

    /** El byte que rompe una coincidencia parcial puede empezar (o seguir) la buena */
    @Test
    public void coincidenciaQueEmpiezaDentroDeLaParcial() {
        ScriptHandler handler = new ScriptHandler();
        handler.setup("login:");
        assertTrue(handler.match("llogin:".getBytes(), 7));
        handler.setup("aab");
        assertTrue(handler.match("aaab".getBytes(), 4));
    }
}
