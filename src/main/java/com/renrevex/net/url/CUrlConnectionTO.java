package com.renrevex.net.url;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class CUrlConnectionTO 
	{
  private int    _nTimeOut;
  private String _szUrlTotal; // recibirá la cadena de la url (http://servidor:puerto/patharchivo

  public InputStream getInputStream( String parametros, String method ) throws InterruptedException, java.net.MalformedURLException {
    return this.getInputStream( parametros, method, null );
  }
  
  public InputStream getInputStream( String parametros, String method, Properties props ) throws InterruptedException, java.net.MalformedURLException {
    // composición de la url final
    String urlTotal = new String (_szUrlTotal);
    String info = null;
    if (parametros != null && (method == null || method.equalsIgnoreCase( "GET" ) )) { // Entonces se meten en la url
      if ( !parametros.startsWith( "?" ) )
        urlTotal += '?';
      urlTotal += parametros;
    }
    else {
      info = parametros;
    }
    ThreadServicio ts = new ThreadServicio( new URL( urlTotal ), false, info, props, method );
    ts.start();
    
    try {
      // Waits at most _nTimeOut seconds. A timeout of 0 makes join wait with no limit.
      ts.join(_nTimeOut * 1000);
    } catch (Exception e) {};

    // dejar de esperar si el thread sigue vivo o aborta la conexion si es su futuro
    if (ts.isAlive()) {
      // If the worker is still running after the wait, it is flagged and interrupted, and the
      // caller gets InterruptedException instead of a partial result.
      ts.abortar();
      throw new InterruptedException(String.valueOf(_nTimeOut) + " s. de TimeOut expirados.");
    }
    // Null means the request failed inside the worker, because its exception is not passed on.
    return ts.getResInputStr();
  }
  public String getString( String parametros, String method ) throws InterruptedException, java.net.MalformedURLException {
    return this.getString( parametros, method, null );
  }

  /**
   * Same URL composition as getInputStream, but the worker reads the whole response into a string.
   */
  public String getString( String parametros, String method, Properties props ) throws InterruptedException, java.net.MalformedURLException {
    // composición de la url final
    String urlTotal = new String (_szUrlTotal);
    String info = null;
    if (parametros != null && (method == null || method.equalsIgnoreCase( "GET" ) )) { // Entonces se meten en la url
      if ( !parametros.startsWith( "?" ) )
        urlTotal += '?';
      urlTotal += parametros;
    }
    else
      info = parametros;

    ThreadServicio ts = new ThreadServicio( new URL( urlTotal ), true, info, props, method );
    ts.start();
    
    try {
      ts.join(_nTimeOut * 1000);
    } catch (Exception e) {};

    // dejar de esperar si el thread sigue vivo o aborta la conexion si es su futuro
    if (ts.isAlive()) {
      ts.abortar();
      throw new InterruptedException(String.valueOf(_nTimeOut) + " s. de TimeOut expirados.");
    }
    return ts.getResString();
  }
  
  public CUrlConnectionTO( String host, int port, String path, int timeout )
		  {
    // composición de la url final sin parámetros
    _szUrlTotal = new StringBuffer( "http://").append( host ).append( ':' ).append( port ).toString();
    if ( path != null ) {
      if ( !path.startsWith( "/" ) )
        _szUrlTotal += '/';
      _szUrlTotal += path;
    }
    
    _nTimeOut = timeout;
  }

  public CUrlConnectionTO( String alternativeUrl, int timeout )
		  {
    // The URL is used exactly as given, with nothing added.
    _szUrlTotal = alternativeUrl;
    _nTimeOut = timeout;
  }
  

}
