/*
 * Maps an operation name to the handler class name that CMessageHandlerHTTP loads.
 */
package com.renrevex.net.http;

public interface IClassHandler {

  String getWebHandler(String operacion);

  String getAdminHandler(String operacion);

  String getWapHandler(String operacion);

  String getHandler(String operacion);
}
