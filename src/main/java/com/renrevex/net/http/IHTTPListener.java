/*
 * Callback that turns an incoming HTTP XML event into the response returned.
 */
package com.renrevex.net.http;

import com.renrevex.net.http.event.CHTTPXMLEvent;
import com.renrevex.net.http.event.CHTTPXMLResponse;

public interface IHTTPListener {
  CHTTPXMLResponse onOperacion(CHTTPXMLEvent e );
}
