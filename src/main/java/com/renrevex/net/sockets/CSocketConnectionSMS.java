/*
 * Replaces line-by-line delivery with framed messages. Lines read are joined into a buffer of at
 * most 1024 characters, and once the buffer ends with "[[]]" each piece before a delimiter is
 * parsed as XML and delivered. Pieces that fail to parse go to procesarMensajeError, which drops
 * disallowed characters inside the MENSAJE CDATA section and parses again. Because readLine strips
 * line endings, joined lines lose their newlines.
 */
package com.renrevex.net.sockets;

import com.renrevex.util.CFichLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class CSocketConnectionSMS extends CSocketConnection
{

	//Definicion de la longitud máxima del buffer a 1024 como tamaño máximo de un Mensaje.
	public final int SOCKET_BUFFER = 1024;

	String bufferSocket = "";

	public boolean concatenarMensaje(String mensaje){
		StringBuffer mensajeCompleto = new StringBuffer();
		
		// When the total would pass the limit, the buffer is left as it is and false is returned.
		// With 1000 characters buffered, a 30-character line gives 1030 and is rejected, while a
		// total of exactly 1024 is accepted.
		if((bufferSocket.length()+mensaje.length()) > SOCKET_BUFFER)
			return false;
		mensajeCompleto.append(bufferSocket);
		mensajeCompleto.append(mensaje);
		bufferSocket = mensajeCompleto.toString();
		
		return true;
	}
	public boolean mensajeRecibido() {
		char car1, car2, car3, car4;
		try{
	    // The buffer counts as complete only when its last four characters are "[[]]". A buffer
	    // shorter than four characters throws on charAt, which is caught and returns false.
	    car1 = bufferSocket.charAt(bufferSocket.length() - 1);
	    car2 = bufferSocket.charAt(bufferSocket.length() - 2);
	    car3 = bufferSocket.charAt(bufferSocket.length() - 3);
	    car4 = bufferSocket.charAt(bufferSocket.length() - 4);
		    if( (car1 == ']') && (car2 == ']') && (car3 == '[') && (car4 == '['))
		      return true;
		    else
		      return false;
		} catch (Exception e){
				return false;
		}
	}
	public String extraerMensaje(){
	    String stMensaje = null;
	    try{
	      // Removes the last four characters. If the buffer holds fewer than four, the exception
	      // is swallowed and null is returned.
	      stMensaje = bufferSocket.substring(0, bufferSocket.length() - 4);
	    } catch (Exception e) {}
	    return stMensaje;
	}
	
	public org.w3c.dom.Document procesarMensaje(String mensaje){
		ByteArrayInputStream bais = null;
		org.w3c.dom.Document mensajeXML = null;

		try{
			// The text is turned into bytes in the platform default charset before parsing. On
			// failure, the result of procesarMensajeError is returned, which may be null.
			bais = new ByteArrayInputStream(mensaje.getBytes());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//Se desactivan las entidades externas
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			mensajeXML = db.parse(bais);
		}catch(Exception e){
			CFichLog.WriteInfoLog(2,"CSocketConnectionSMS", "Error al parsear el mensaje:"+e.toString());
			CFichLog.WriteInfoLog(2,"CSocketConnectionSMS", "Mensaje:"+mensaje);
			CFichLog.WriteException(e,"[CSocketConnection] Error al parsear el mensaje:");
			mensajeXML = procesarMensajeError(mensaje);
		}
	return mensajeXML;
	}
	public org.w3c.dom.Document procesarMensajeError(String mensaje){

		String stInicio = "<MENSAJE><![CDATA[";
		String stFinal = "]]></MENSAJE>";

		// The start marker is 18 characters long. If it is missing, indexOf gives -1 and inicio
		// becomes 17. If the end marker is missing, fin is -1, no index falls in the range, and
		// nothing is filtered.
		int inicio = mensaje.indexOf(stInicio) + stInicio.length();
		int fin = mensaje.indexOf(stFinal);

		org.w3c.dom.Document mensajeXML = null;
		//Se guardan caracteres, no solo su byte bajo
		StringBuffer mensajeFinal = new StringBuffer();

		try{
			for(int i = 0 ; i < mensaje.length() ;i++){
				//¿Estamos dentro de la sección de campos?
				if((i >= inicio) && (i < fin)){
					//compruebo si caracter no es un digito o una letra
					if( !(mensaje.charAt(i) == ' ') && 
						!((mensaje.charAt(i) > '/') && (mensaje.charAt(i) < ':')) &&
						!((mensaje.charAt(i) > '@') && (mensaje.charAt(i) < '[')) &&
						!((mensaje.charAt(i) > '`') && (mensaje.charAt(i) < '{'))){
						
						CFichLog.WriteInfoLog("[CSocketConnection] He encontrado un caracter extraño:"+mensaje.charAt(i));
						
					}else{
						mensajeFinal.append(mensaje.charAt(i));
					}
				}else{
					mensajeFinal.append(mensaje.charAt(i));
				}
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(mensajeFinal.toString().getBytes());
			//parseo del mensaje
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//Se desactivan las entidades externas
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If this second parse also fails, the exception is logged and null is returned.
			mensajeXML = dbf.newDocumentBuilder().parse(bais);
			CFichLog.WriteInfoLog("[CSocketConnection] Se ha podido recuperas el mensaje:"+mensajeFinal.toString());
		}catch(Exception e){
			CFichLog.WriteInfoLog(2,"CSocketConnectionSMS", "Se ha vuelto ha producir un error:"+e.toString());
			CFichLog.WriteInfoLog(2,"Mensaje:"+mensajeFinal.toString());
			CFichLog.WriteException(e,"[CSocketConnection] Error al parsear el mensaje en la funcion procesar error:");			
		}
		return mensajeXML;
	}
	
	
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
				String lineaDeTexto	= "";
				String lineaDeTextoAux	= "";
				String mensaje			= null;
				_outputStream=_socket.getOutputStream();
				_inputStream=new BufferedReader(new InputStreamReader(_socket.getInputStream()));
				socketEvent.setConnect(true);
 				socketEvent.setConnection(this);
				_socketConnectionListener.onConnect(socketEvent);
				// Each line is added to the buffer, and nothing is handed on until the buffer ends
				// with the delimiter.
				while((lineaDeTexto=_inputStream.readLine())!=null) {
					try{
						if ((concatenarMensaje(lineaDeTexto)) != true)				//compruebo si el buffer con las lineas recibidas
						{																				//por socket no es demasiado grande
							// An oversized buffer is thrown away together with the line that would
							// have overflowed it.
							bufferSocket = "";
							continue;
						}
						if (mensajeRecibido() != true)				//Compruebo si el buffer termina con el delimitador [[]]
						{
							continue;
						}
						lineaDeTextoAux = bufferSocket;
						// Splits on each delimiter in turn. The buffer "<A/>[[]]<B/>[[]]" yields
						// "<A/>" and then "<B/>". Because the buffer always ends with a delimiter
						// here, nothing follows the last one.
						while(lineaDeTextoAux.indexOf("[[]]")!=-1)
						{
							mensaje = lineaDeTextoAux.substring(0,lineaDeTextoAux.indexOf("[[]]"));
				 Document messageXML = procesarMensaje(mensaje);	
				// Only messages that parse are counted and delivered. The event carries both the
				// raw text and the parsed document.
				if(messageXML != null) {
			    	//¿Conseguimos reservar el mensaje?
					mensajesRecibidos++;
			    	socketEvent.setMessage(mensaje);
					socketEvent.setMessageSMS(messageXML);
					_socketConnectionListener.onMessage(socketEvent);
			    }
				//hay que limpiar los buffer, tambien si el mensaje no se pudo parsear.
				bufferSocket = "";
				//hay que continuar cogiendo los mensajes despues de [[]]
				try{
					// Moves past the four-character delimiter so that the next message in the same
					// buffer is processed.
					lineaDeTextoAux = lineaDeTextoAux.substring(lineaDeTextoAux.indexOf("[[]]")+4);
				}catch(Exception e){
					lineaDeTextoAux = "";
				}
						}
					}catch(Exception e){
						// Any failure while handling a buffer clears it, and reading goes on with
						// the next line.
						CFichLog.WriteException(e,"Excepcion en el proceso de parseo del mensaje:"+e.toString());
						//Limpiamos por completo el buffer
						bufferSocket = "";
					}
			    }
			} catch (Exception e) {
				CFichLog.WriteException(e,"Excepcion: "+e.getMessage());
			}
			socketEvent.setConnect(false);
			_socketConnectionListener.onDisconnect(socketEvent);
		}
	/**
	 * @param host
	 * @param port
	 * @param socketNum
	 */
	public CSocketConnectionSMS(String host, int port, int socketNum) {
		super(host, port,socketNum);
	}
}
