/*
 * Checked exception whose message is the prefix CHTTPURLConnection: plus the given text; the
 * two-argument form takes its text from obj.toString().
 */
package com.renrevex.net.http.exceptions;

/**
 * Excepcion de la clase CHTTPURLConnection
 *
 */

public class CHttpURLConnectionException extends Exception
{

  public CHttpURLConnectionException(String msg, Object obj)
  {
    super("CHTTPURLConnection:" + obj.toString());
  }


  public CHttpURLConnectionException(String msg)
  {
    super("CHTTPURLConnection:" + msg);
  }

}
