/*
 * Wraps one TCP client connection that runs on its own thread. open starts run, which connects and
 * fires onSocketConnect, then sets up the streams, fires onConnect, and passes each line read to
 * onMessage until the stream ends, when onDisconnect fires. A single CSocketEvent carries the
 * socket number, the message and the flags for every callback. A listener must be registered
 * before open, because every path calls it. send writes newline-terminated text and reports
 * through onSend, and close releases the streams and the socket.
 */
package com.renrevex.net.sockets;

import com.renrevex.util.CFichLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class CSocketConnection implements Runnable{

	protected String 						_host;

	protected int 							_port;

	public  Thread 							_openSocketThread;

	protected Socket 						_socket;

	protected OutputStream 			_outputStream;

	protected BufferedReader				_inputStream;

	/**
	 * Callbacks share this one event object, which is changed before each call, so a listener that
	 * keeps a reference will later see newer values.
	 */
	protected CSocketEvent				socketEvent;

	protected ISocketConnectionListener 	_socketConnectionListener;
	/**
	 * The received count goes up once per delivered message, and the sent count only after a
	 * successful write.
	 */
	protected int mensajesRecibidos;
	protected int mensajesEnviados;

	/**
	 * Devuelve el host de la conexión.
	 * @return
	 */
	public String getHost() {
		return _host;
	}
	/**
	 * Devuelve el OutputStream para mandar mensajes.
	 * @return
	 */
	public OutputStream getOutputStream(){
		return _outputStream;
	}
	
	/**
	 * Builds a new buffered writer on each call, so data written through it stays buffered until
	 * it is flushed.
	 */
	public PrintWriter getPrintWriter(){
		return new PrintWriter(new BufferedWriter(new OutputStreamWriter(_outputStream)));
	}
	
	/**
	 * Método que abre un socket
	 *
	 */
	public void open() {
		// Returns at once and the connection is made on the new thread. Until run sets
		// _outputStream, send hits a null stream; the exception is caught and reported as a failed
		// send.
		_openSocketThread=new Thread(this);
		_openSocketThread.start();
	}
	/**
	 * Método que cierra un socket
	 */
	public void close() {
		// After a successful close the disconnect flag is true, so send refuses to write. If any
		// close throws, onDisconnect still fires, with the flag false.
		try {
			if(_outputStream!=null) {
				_outputStream.close();
				_outputStream=null;
			}
			if(_inputStream!=null) {
				_inputStream.close();
				_inputStream=null;
			}
			if(_socket!=null) {
				_socket.close();
				_socket=null;
			}
			socketEvent.setDisconnect(true);
			_socketConnectionListener.onDisconnect(socketEvent);
		}catch(Exception e) {
			socketEvent.setDisconnect(false);
			_socketConnectionListener.onDisconnect(socketEvent);
		}
	}
	/**
	 * Método que envia un string a través del socket
	 */
	public boolean send(String mensaje) {
		try {
			//Tras close() no se envia nada
			if(socketEvent.isDisconnect()) {
				return false;
			}
			PrintWriter printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(_outputStream)));
			// The trailing '\n' lets a peer that reads line by line receive the text as one line.
			// Without the flush, the text would stay in the buffer.
			printWriter.write(mensaje+'\n');
			printWriter.flush();
			socketEvent.setMessage(mensaje);
			mensajesEnviados++;
			socketEvent.setSend(true);
			_socketConnectionListener.onSend(socketEvent);
			return true;
		} catch(Exception e) {
			socketEvent.setMessage(mensaje);
			socketEvent.setSend(false);
			_socketConnectionListener.onSend(socketEvent);
			CFichLog.WriteException(e,"Error al enviar el mensaje por el socket: "+e.toString());
			return false;
		}
	}
	public int getMensajesEnviados(){
		return mensajesEnviados;
	}
	public int getMensajesRecibidos(){
		return mensajesRecibidos;
	}
	
	public void run() {
		try {
			// If the connection fails, onSocketDisconnect fires and the thread ends without ever
			// calling onDisconnect.
			_socket=new Socket(_host, _port);
			socketEvent.setSocketConnect(true);
			_socketConnectionListener.onSocketConnect(socketEvent);
		}catch (Exception e) {
			socketEvent.setSocketConnect(false);
			_socketConnectionListener.onSocketDisconnect(socketEvent);
			return;
		}
		try {
			String lineaDeTexto;
			_outputStream=_socket.getOutputStream();
			_inputStream=new BufferedReader(new InputStreamReader(_socket.getInputStream()));
			socketEvent.setConnect(true);
			socketEvent.setConnection(this);
			_socketConnectionListener.onConnect(socketEvent);
			// readLine returns null at end of stream. An IOException also leaves the loop, and in
			// both cases onDisconnect fires with connect set to false.
			while((lineaDeTexto=_inputStream.readLine())!=null) {
				mensajesRecibidos++;
				socketEvent.setMessage(lineaDeTexto);
				_socketConnectionListener.onMessage(socketEvent);
			}
		} catch (IOException e) {
			CFichLog.WriteException(e,"Excepcion: "+e.getMessage());
		}
		socketEvent.setConnect(false);
		_socketConnectionListener.onDisconnect(socketEvent);
	}
	/**
	 * Establece el listener de los eventos del socket.
	 * @param socketConnection_Listener
	 */
	public synchronized void addSocketConnectionListener (ISocketConnectionListener  socketConnection_Listener) 
	{
		_socketConnectionListener=socketConnection_Listener;
	}
	
	
	private final void initFields() {
		 mensajesRecibidos = 0;
		 mensajesEnviados = 0;
	}
	/**
	 * @param host
	 * @param port
	 * @param socketNum
	 */
	public CSocketConnection(String host, int port, int socketNum) 
	{
		// initFields is private, so the subclass's own initFields does not replace it. Storing the
		// socket number in the event lets every callback tell which connection raised it.
		initFields();
		_host=host;
		_port=port;
		socketEvent=new CSocketEvent();
		socketEvent.setSocketNum(socketNum);
	} 
	
	
}
