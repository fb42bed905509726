/*
 * Reads length-prefixed XML frames as raw bytes instead of lines. Each frame opens with a 10-byte
 * header that starts with "[[", whose characters 2 to 7 give the body length in decimal. The body
 * follows, and up to two bytes after it are consumed. run peeks one byte to detect end of stream,
 * then leerRespuesta reads one frame and any parsed document goes to onMessage. When a header does
 * not start with "[[", skip searches the bytes already available for the next "[[".
 */
package com.renrevex.net.sockets;

import com.renrevex.util.CFichLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class CSocketConnectionXML extends CSocketConnection
{
	/**
	 * These are the states skip can return. leerRespuesta starts in OK, which means the header has
	 * already been read correctly.
	 */
	protected static final int SINCRONIA = 1;
	protected static final int EXHAUSTED = 2;
	protected static final int EOF = 3;
	protected static final int OK = 4;

	protected static final int LONG_TOTAL = 10;
	/**
	 * The length field is 6 characters long, taken from header positions 2 to 7. Header bytes 8
	 * and 9 are read but not used.
	 */
	protected static final int LONG_LONGITUD = LONG_TOTAL - 4;

	protected boolean CERRAR_SOCKET;


	public void run() {
		try {
			_socket=new Socket(_host, _port);
			socketEvent.setSocketConnect(true);
			_socketConnectionListener.onSocketConnect(socketEvent);
		}catch (Exception e) {
			socketEvent.setSocketConnect(false);
			_socketConnectionListener.onSocketDisconnect(socketEvent);
			return;
		}
		try {
			// Only the output side is wrapped here, and _inputStream stays unset. Reads go
			// straight to the socket's byte stream, and the base send still writes to this stream.
			_outputStream=new PrintStream(_socket.getOutputStream());
			socketEvent.setConnect(true);
			socketEvent.setConnection(this);
			_socketConnectionListener.onConnect(socketEvent);
			//Se leen las tramas hasta el fin del stream; la que no se parsea no se entrega
			PushbackInputStream entrada = new PushbackInputStream(_socket.getInputStream());
			int primero;
			// One byte is read to detect end of stream and then pushed back, so that leerRespuesta
			// sees the complete header.
			while((primero = entrada.read()) != -1) {
				entrada.unread(primero);
				Document messageXML = leerRespuesta(entrada);
				if(messageXML != null) {
					mensajesRecibidos++;
					socketEvent.setMessageXML(messageXML);
					_socketConnectionListener.onMessage(socketEvent);
				}
			}
		} catch (Exception e) {
			CFichLog.WriteException(e,"Excepcion: "+e.getMessage());
		}
		socketEvent.setConnect(false);
		_socketConnectionListener.onDisconnect(socketEvent);
	}
	 protected Document leerRespuesta( InputStream inStream) {

		boolean leer = true, bCoger = false;

		int idx = 0;

		int iEstado = OK;

		byte[] arLongMsj = new byte[LONG_TOTAL];
		byte[] arLongCabecera = new byte[LONG_TOTAL - 2];	//Longitud y cabecera tras el "[["
		byte[] mensaje = null;

		org.w3c.dom.Document respuesta_xml = null;
		ByteArrayOutputStream baMensaje= new ByteArrayOutputStream();

		try {
			//Donde voy a almacenar los datos.
			byte[] dummy = new byte[1];

			//Leo el primer byte.
			int num = inStream.read(dummy);

			//Lo almaceno.
			idx = 0;
			arLongMsj[idx] = dummy[0];

			int iLeidos = 0;
			// Reads the other 9 header bytes one at a time and stops early if the stream ends. The
			// bytes are turned into a String in the default charset.
			while((num != -1) && (iLeidos < 9))
			{
				num = inStream.read(dummy);
				idx++;
				arLongMsj[idx] = dummy[0];
				iLeidos++;
			}

			//Lo convierto en String.
			String stBuffer = new String(arLongMsj);

			//Me cojo unicamente desde el tercer caracter hasta el 8.

			String inicio = stBuffer.substring(0,2);
			// If the first two bytes are not "[[", the 10 bytes already read are discarded and
			// skip looks for the next "[[".
			if(!inicio.equals("[["))
				iEstado = skip(inStream);

			if(iEstado == OK)
			{
				String stBufferL = stBuffer.substring(2,8);
				stBuffer = stBufferL;
				bCoger = true;
			}
			else if(iEstado == SINCRONIA)
			{
				//La longitud puede llegar en varios segmentos
				new DataInputStream(inStream).readFully(arLongCabecera);
				String stAux = new String(arLongCabecera);
				stBuffer = stAux.substring(0,LONG_LONGITUD);
				bCoger = true;
			}
			else if(iEstado == EXHAUSTED)
			{
				bCoger = false;
			}
			else if(iEstado == EOF)
			{
				bCoger = false;
				respuesta_xml = null;
			}

			if(bCoger)
			{
				try
				{
			    	 // The 6-character field is read as a decimal number, so "000042" means a
			    	 // 42-byte body. Anything that is not a number throws, which is logged, and
			    	 // null is returned.
			    	 int l = Integer.parseInt(stBuffer);
			    	 mensaje = new byte[l];
		    	 	 int c = 0;
					 baMensaje= new ByteArrayOutputStream();
		    	 	 leer = true;
	    	 	
	    	 	num = inStream.read();
	    	 	// Reads bytes until c reaches l, so l = 3 reads three bytes. If the stream ends
	    	 	// early, the body is cut short and the parse fails.
	    	 	while( (num != -1) && (leer) )
	    	 	{
					baMensaje.write(num);
	    	 		mensaje[c] = (byte)num;
	    	 		c++;
					if(c <= l-1)
						num = inStream.read();
					else
						leer = false;
	    	 	}

				// Consumes up to two bytes after the body before the next frame is read.
				if(inStream.read() != -1)
					inStream.read();
	    	 	
				ByteArrayInputStream bais = new ByteArrayInputStream(baMensaje.toByteArray());
	    	 	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	 	//Se desactivan las entidades externas
	    	 	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	 	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	 	DocumentBuilder db = dbf.newDocumentBuilder();
	     	 	respuesta_xml = db.parse(bais);
	    	 }
	    	 catch(Exception e)
	    	 {
				if(inStream == null)
					CERRAR_SOCKET = true;
                respuesta_xml = null;
   				CFichLog.WriteException(e,"Excepcion al parsear el mensaje:"+e.toString());
    	 		e.printStackTrace();
	    	 }
		   }
		} catch (Exception e) {
			if(inStream == null)
				CERRAR_SOCKET = true;
			respuesta_xml = null;
			CFichLog.WriteException(e,"Excepcion2 al parsear el mensaje:"+e.toString());
		}
		 //Me devuelvo la repuesta XML String parseada.
		return respuesta_xml;
	}

	/**
	 * Scans only bytes that can be read without blocking. The input "xx[[" returns SINCRONIA after
	 * four reads. A '[' with nothing left to read, or an empty stream, gives EXHAUSTED. End of
	 * stream or an exception gives EOF. A single '[' followed by any other byte keeps the scan
	 * going.
	 */
	public int skip(InputStream inStream) {

	int iEstado = 0;
	boolean bLeido = false;
	int num;

	while(!bLeido)
	{
		 try {
	  		if (inStream.available() != 0) { // Compruebo que aun quedan bytes por leer.
	  		   // Lee un byte.
	  		   int sync1 = inStream.read();

	  		   // Indico el fin de la lectura RECEPCION de la RESPUESTA.
	  		   if (sync1 == (-1)) {
							//Hemos alcandado el fin de la trama.
	  		   			bLeido = true;
						iEstado = EOF;
	  		   }
				else if (sync1 == 91) { //Compruebo que sea el caracter [
					if (inStream.available() != 0) {
						   num = inStream.read();
						   if (num == (-1)) {
						   		bLeido = true;
								iEstado = EOF;
			
						   }else if(num == 91){
	         						bLeido = true;
									iEstado = SINCRONIA;
				  	   } 
				} else { // EXHAUSTED
						bLeido = true;
						iEstado = EXHAUSTED;
				}
	  		}
	  		} else { // EXHAUSTED
	    			bLeido = true;
					iEstado = EXHAUSTED;
	  		 }
			
			} catch (Exception e) {
				if(inStream == null)
					CERRAR_SOCKET = true;
				bLeido = true;
				iEstado = EOF;
			}
	   }
	return iEstado;
	}
	 
	 
	
	/**
	 * This method is private, so it is separate from the base class's initFields. It runs after
	 * the base constructor has finished.
	 */
	private final void initFields() {

		CERRAR_SOCKET = false;
	}
	/**
	 * @param host
	 * @param port
	 * @param socketNum
	 */
	public CSocketConnectionXML(String host, int port, int socketNum) {
		super(host, port,socketNum);
		initFields();
	}	
}
