package com.renrevex.net.url;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;

public class ThreadServicio extends Thread
                            {
  private boolean      _bAbortado        = false;
  private String       _szResultado      = null;
  private InputStream  _isResultado      = null;

  private URL       _url;
  private boolean   _returnString; //if false => returns InputStream
  private String    _szInfo;
  private Properties _props;
  private String _szMethod;

  public void run() {
    try {
      URLConnection urlCon = _url.openConnection();
      ((HttpURLConnection)urlCon).setRequestMethod( (_szMethod==null||!_szMethod.equalsIgnoreCase( "POST") ) ? "GET" : "POST"); // Por defecto GET
      if (_props != null) {
        Enumeration en = _props.keys();
        while (en.hasMoreElements()) {
          String szKey = (String)en.nextElement();
          urlCon.setRequestProperty( szKey, _props.getProperty( szKey ));
        }
      }
      urlCon.setUseCaches( false );

      // A body exists only when the caller's method was neither null nor GET.
      if (_szInfo != null ) {
        urlCon.setDoOutput( true );

        PrintWriter writer = new PrintWriter( urlCon.getOutputStream() );
        writer.print(_szInfo);
        writer.flush();
        try { writer.close(); }
        catch (Exception e) {};
      }

      // Abrir el stream de escucha para obtener la respuesta del servidor
      _isResultado = urlCon.getInputStream();
      // In string mode the stream is read to the end and closed here, so _isResultado stays set
      // but is already consumed.
      if (_returnString) {
        // Leer la cadena de entrada del stream (respuesta del servidor)
        String szRes="";
        // This uses the platform default charset. Line terminators are dropped, so "a\nb" comes
        // back as "ab".
        BufferedReader is = new BufferedReader (new InputStreamReader(_isResultado));
        String szLinea = null;
        try {
          while ((szLinea = is.readLine()) != null) szRes += szLinea;
        } finally {
          // Cierra el stream de la respuesta y libera la conexion, tambien si la lectura falla
          is.close();
        }

        _szResultado = szRes;
      }
    }
    catch (Exception e) {
      // Any failure leaves both results null.
      _szResultado = null;
      _isResultado = null;
    }
  }

  /**
   * The flag makes both getters throw, so a result that arrives after the timeout is never
   * returned.
   */
  public void abortar() {
    _bAbortado=true;
    this.interrupt();
  }

  public String getResString() throws InterruptedException {
    if (_bAbortado)
      throw new InterruptedException("[ThreadServidor.getResString()] Operacion abortada por TimeOut");

    return _szResultado;
  }
  public InputStream getResInputStr() throws InterruptedException  {
    if (_bAbortado)
      throw new InterruptedException("[ThreadServidor.getResInputStr()] Operacion abortada por TimeOut");

    return _isResultado;
  }
  
  public ThreadServicio( URL serviceURL, boolean returnString, String information, Properties props, String method ) {
    _url = serviceURL;
    _returnString = returnString;
    _szInfo = information;
    _props = props;
    _szMethod = method;
  }
}
