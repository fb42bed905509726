package com.renrevex.net.http;

import com.renrevex.net.http.exceptions.CHttpURLConnectionException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

/**
 * Variant that reports connection failures as CHttpURLConnectionException instead of returning
 * null. It sends no Content-Type header.
 */
public class CHttpURLConnectionExt {
    private String  _xmlPeticion;
    private URL     url;
    private int     _iTimeout;
    private String  _method;

    public String sendReceive() throws CHttpURLConnectionException,Exception{
        Socket  socket  = null;
        String  result  = null;

        //Se realiza la conexion
        try{
            socket=openConnection();
        }catch (Exception e){
            // Failures while opening the socket or setting the timeout are wrapped. This lets
            // callers tell connection errors apart from errors while sending or reading.
            throw new CHttpURLConnectionException("HTTPConnection",e);
        }

        //Se escribe el mensaje que se querer transmitir
        if (socket!=null) {
            try {
                makeHttpRequest(socket);

                //Se lee la respuesta y se cierra el socket
                result=readHttpResponse(socket);
                socket.close();
            }catch (Exception e){
                socket.close();
                System.err.println(e.toString());
                throw e;
            }
        }

        return result;
    }

    private final void     makeHttpRequest(Socket socket) throws Exception{
            PrintWriter salida = null;
            salida = new PrintWriter (socket.getOutputStream(), true);

            salida.println (this._method+' '+ url.getFile() + " HTTP/1.0");
            salida.println ("Host: " + url.getHost()+':'+getPuerto());
            // Bytes en el juego de caracteres del PrintWriter, no caracteres
            salida.println ("Content-length: " + _xmlPeticion.getBytes().length);
            salida.println();
            salida.println(_xmlPeticion);
    }

    private final String readHttpResponse(Socket socket) throws Exception{
        BufferedReader entrada      = null;
        String         linea        = null;
        StringBuffer   strResultado = new StringBuffer();


            entrada = new BufferedReader (new InputStreamReader(socket.getInputStream()));

            linea=null;
            try{
                //Se descarta todo lo anterior a la cabecera XML
                while( (linea = entrada.readLine()) != null){
                    // Everything before the first line starting with "<?xml" is discarded. If no
                    // such line arrives, the result is an empty string.
                    if (linea.startsWith("<?xml")){
                        strResultado.append(linea);
                        strResultado.append('\n');
                        break;
                    }
                }

                while ( (linea = entrada.readLine()) != null){
                      strResultado.append(linea);
                      strResultado.append('\n');
                }
            }catch(Exception e){
                e.printStackTrace();
                throw (e);
            }

            entrada.close();

        return strResultado.toString();
    }

    private final Socket openConnection() throws Exception{
        Socket socket = null;

        socket = new Socket(url.getHost(),getPuerto());
        // Timeout in milliseconds for each read. A longer wait throws SocketTimeoutException,
        // which sendReceive prints and rethrows unwrapped.
        socket.setSoTimeout(_iTimeout);

        return socket;
    }

    /**
     * Puerto de la URL, o el de su protocolo (80 en http) si no lo lleva.
     */
    private final int getPuerto() {
        return (url.getPort() != -1) ? url.getPort() : url.getDefaultPort();
    }

    private final void initFields() {
        this._xmlPeticion =null;
        this.url          =null;
        // POST is set here already, so _method is never null, even before a constructor assigns
        // it.
        this._method      ="POST";
    }

    /**
     * A malformed URL throws IllegalArgumentException.
     */
    public CHttpURLConnectionExt(String strURL,String strXML,int iTimeout) {
        initFields();
        try{
            url = new URL(strURL);
        }catch (MalformedURLException e){
            throw new IllegalArgumentException(e.toString(),e);
        }
        this._xmlPeticion=strXML;
        this._iTimeout   =iTimeout;
        this._method     ="POST";
    }

/**
 * Constructor con los argumentos necesarios para realizar la llamada (via PUSH).
 * al url.<br>
 * Hay que pasarle la URL, el mensaje XML que se desea enviar y el timeout.<br>
 * Si se indica un método distinto a POST o a GET salta una excepcion.<br>
 * Si no se indica método se asume POST.<br>
 *
 * @param strURL Cadena con la URL a la que se quiere hacer las PUSH
 * @param strXML Cadena con el mensaje XML que se quiere enviar
 * @param iTimeout Timeout (en milisegundos) de espera de respuesta. Despues de este tiempo
 * se produce una excepcion
 * @param method metodo del protocol (post, get..)
*/
    public CHttpURLConnectionExt(String strURL,String strXML,int iTimeout,String method) throws CHttpURLConnectionException{
        initFields();
        try{
            url = new URL(strURL);
        }catch (MalformedURLException e){
            throw new CHttpURLConnectionException("URL",e);
        }
        this._xmlPeticion=strXML;
        this._iTimeout   =iTimeout;
        // A null or empty method keeps POST. Otherwise only the exact, case-sensitive strings
        // "POST" and "GET" are accepted.
        if ( (method==null)||(method.equals("")) )
            _method="POST";
        else{
            if ( (!method.equals("POST"))&&(!method.equals("GET")) ){
                throw new CHttpURLConnectionException("Method must be POST or GET.");
            }
            this._method=method;
        }
    }
}
