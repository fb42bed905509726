package com.renrevex.net.telnet;

import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptHandlerTest {

    @Test
    public void patronPartidoEnDosBuffers() {
        ScriptHandler handler = new ScriptHandler();
        assertTrue(handler.match(new byte[0], 0));
        handler.setup("login:");
        assertFalse(handler.match("xx log".getBytes(), 6));
        assertTrue(handler.match("in: ".getBytes(), 4));
    }
}
