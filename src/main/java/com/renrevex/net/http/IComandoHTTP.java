/*
 * Command run for one operation; it is created reflectively, so it needs a public no-arg
 * constructor.
 */
package com.renrevex.net.http;

import com.renrevex.net.http.event.CResultadoOperacionXML;

public interface IComandoHTTP {

  CResultadoOperacionXML ejecutarOperacion(CMensajeHTTP mensaje );
}
