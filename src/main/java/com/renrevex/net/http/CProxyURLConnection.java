package com.renrevex.net.http;

import com.renrevex.net.http.exceptions.CHttpURLConnectionException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**  CProxyURLConnection.java
  *
  * Send-Receive URL through a Proxy
  */

public class CProxyURLConnection {

    private String _peticion;
    private String _proxyHost;
    private int    _proxyPort;
    private int    _proxyTimeout;
    private String _host;
    private int    _port;
    private String _uri;
    private String _stream;
    private String _httpMethod;

    /**
     * Connection failures arrive wrapped in CHttpURLConnectionException. Errors while writing or
     * reading close the socket and are printed and rethrown unchanged.
     */
    public String sendReceive() throws CHttpURLConnectionException, Exception
    {
        Socket s  = null;
        String output = "";

        try
        {
            s = openConnection();
        }
        catch(Exception e)
        {
            throw new CHttpURLConnectionException("HTTPConnection",e);
        }

        if (s != null)
        {
            try
            {
                makeHttpRequest(s);
                output = readHttpResponse(s);
                s.close();
            }
            catch(Exception e)
            {
                s.close();
                System.err.println(e.toString());
                throw e;
            }

            return output;
        }
        else
            return null;
    }

    /**
      * makeHttpRequest
      *
      * Writes the HTTP request (GET or POST) to the socket.
      *
      * @throws Exception I/O errors
      */

    private final void makeHttpRequest(Socket s) throws Exception {

        PrintWriter writer = null;


        // Autoflush sends each println to the socket at once, so no explicit flush is needed
        // before the reply is read.
        writer = new PrintWriter(s.getOutputStream(), true);
        if(_httpMethod == null)
            _httpMethod = "GET";

        if(_httpMethod.trim().equalsIgnoreCase("GET"))
        {
            // _peticion must hold the rest of the request line; no headers or blank line are
            // written after it.
            writer.println("GET " + _peticion);
        }
        else
        {
            //POST
            writer.println("POST http://" + _host + ":" + _port+ _uri + " HTTP/1.0");
            writer.println("Host: " + _host + ":" + _port);
            // Bytes en el juego de caracteres del PrintWriter, no caracteres
            writer.println("Content-length: " + _stream.getBytes().length);
            writer.println("Content-Type: application/x-www-form-urlencoded");
            writer.println();
            writer.println(_stream);
        }

    }//makeHttpRequest

    /**
      * readHttpResponse
      *
      * Reads http response messages.
      *
      * @returns String The HTTP response from the XML declaration onwards
      * @throws Exception I/O errors
      */

    private final String readHttpResponse(Socket s) throws Exception {

        String linea;
        BufferedReader reader = null;
        StringBuffer xmlMsg = null;


        reader = new BufferedReader(new InputStreamReader(s.getInputStream()));

        xmlMsg = new StringBuffer();

        // Reads until the proxy closes the connection. A stalled peer raises a timeout after
        // _proxyTimeout milliseconds, and line endings come back as '\n'.
        try {

            // skip lines until the XML declaration is found

            while ((linea = reader.readLine()) != null) {

                // Everything before the first line starting with "<?xml" is dropped, including the
                // status line and headers. If no such line arrives, the result is empty.
                if (linea.startsWith("<?xml")) {
                    xmlMsg.append(linea);
                    xmlMsg.append('\n');
                    break;
                }
            }


            // read message
            while ((linea = reader.readLine()) != null) {
                xmlMsg.append(linea);
                xmlMsg.append('\n');
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }


        // Closing the reader also closes the socket.
        reader.close();


        return xmlMsg.toString();

    }//readHttpResponse


    /**
      * openConnection
      *
      * Opens a connection to the proxy.
      *
      * @returns Socket connected to the proxy
      * @throws Exception I/O errors.
      */

    private final Socket openConnection() throws Exception {
        Socket s      = null;

        s = new Socket( _proxyHost, _proxyPort );
        // Applies to each read, in milliseconds; 0 waits indefinitely.
        s.setSoTimeout( _proxyTimeout );

        return s;
    }



    private final void initFields()
    {
        _peticion       = null;
        _proxyHost      = null;
        _host           = null;
        _uri            = null;
        _stream         = null;
        _httpMethod     = null;
    }


    /**
     * GET form: the whole request line comes from peticion, and host, port, uri and body stay
     * unset.
     */
    public CProxyURLConnection(String proxyHost,
                               int proxyPort,
                               String peticion,
                               int proxyTimeout)
  {


        initFields();

        try {
          _proxyHost = proxyHost;
          _proxyPort = proxyPort;
        } catch (Exception e) { }
        _peticion    = peticion;
        _proxyTimeout= proxyTimeout;
        _httpMethod  = "GET";

  }//constructor

  /**
   * POST form: datagram is sent as the form-encoded body for host:port through the proxy.
   */
  public CProxyURLConnection( String  proxyHost,
                              int     proxyPort,
                              int     proxyTimeout,
                              String  host,
                              int     port,
                              String  uri,
                              String  datagram
                            )
  {
        initFields();
        _httpMethod  = "POST";
        _proxyHost= proxyHost;
        _proxyPort= proxyPort;
        _proxyTimeout= proxyTimeout;
        _host     = host;
        _port     = port;
        _uri      = uri;
        _stream   = datagram;

  }//CProxyURLConnection


}
