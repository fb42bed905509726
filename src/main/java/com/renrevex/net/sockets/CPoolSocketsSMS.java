/*
 * Keeps a pool of SMS socket connections to one host and port. Each open method builds a
 * CSocketConnectionSMS for a pool index, which also becomes the connection's socket number, and
 * passes it to the inherited añadirSocket. connect adds one more connection to a given address and
 * grows the count only when that works. Host, port and count must be set before any open call,
 * because connections are built from the current field values. Errors are written to the log and
 * never thrown to the caller.
 */
package com.renrevex.net.sockets;

import com.renrevex.util.CFichLog;

import java.util.ArrayList;
import java.util.Hashtable;

public class CPoolSocketsSMS extends CPoolSockets {

	/**
	 * Establece el host de la conexion.
	 * @param host
	 */
	public void setHost(String host) {
		_host = host;
	}
	/**
	 * Devuelve el host de la conexión.
	 * @return
	 */
	public String getHost() {
		return _host;
	}
	/**
	 * Establece el puerto de la conexion
	 * @param port
	 */
	public void setPort(int port) {
		_port = port;
	}
	/**
	 * Devuelve el puerto de la conexion
	 * @return
	 */
	public int getPort() {
		return _port;
	}
	
	public int getNumSockets(){
		return _numSockets;
	}
	public void setNumSockets(int numSockets){
		_numSockets= numSockets;
	}
	
	/**
	 * Creates a connection for every index from 0 to _numSockets-1, even if that slot is already
	 * filled. An exception ends the loop, so with 5 sockets a failure at index 2 leaves indexes 3
	 * and 4 unopened.
	 */
	public void openAll(){
		try{
		for(int i=0;i < _numSockets; i++)
			añadirSocket (new CSocketConnectionSMS (_host,_port,i),i);
		}catch(Exception e){
			CFichLog.WriteException(e,"Error al abrir los Sockets: "+e.getMessage());
		}
	}
	/**
	 * 
	 * Método que abre un socket
	 *
	 */
	public void open(int socketNum) {
		try {
			// The pool is keyed by the index as a string, so socket 3 is looked up as "3". The
			// slot is opened only when it is empty.
			if (poolSockets.get(socketNum+"") == null)
				añadirSocket(new CSocketConnectionSMS (_host,_port,socketNum),socketNum);
        }catch(Exception e){
			CFichLog.WriteException(e,"Error al abrir los Sockets: "+e.getMessage());
		}
	}
	public void open() {
		try {
			// Opens just the first empty slot and then stops. With 4 sockets where 0 and 1 exist,
			// only index 2 is created.
			for(int i=0;i < _numSockets; i++){
				if (poolSockets.get(i+"") == null){
					añadirSocket (new CSocketConnectionSMS (_host,_port,i),i);
					break;
				}
			}
		}catch(Exception e){
			CFichLog.WriteException (e, "Error al abrir los sockets: "+e.getMessage());
		}
	}
	public void openComplete(){
		try {
			// Fills every empty slot and keeps the existing ones, unlike openAll, which recreates
			// them all.
			for(int i=0;i < _numSockets; i++){
				CSocketConnectionSMS socketTmp = (CSocketConnectionSMS)poolSockets.get(i+"");
				if (socketTmp == null){
					añadirSocket (new CSocketConnectionSMS (_host,_port,i),i);
				}
			}
		}catch(Exception e){
			CFichLog.WriteException (e, "Error al abrir los sockets: "+e.getMessage());
		}
	}
	
	public boolean connect(String host, int port){
		try{
			// Uses the given host and port rather than the pool's fields. The new connection takes
			// the current count as its index, so the count is raised only after añadirSocket
			// returns normally; a failure leaves it unchanged and returns false.
			añadirSocket(new CSocketConnectionSMS(host,port,_numSockets),_numSockets);
			
		}catch(Exception e){
			CFichLog.WriteException(e,"Error al crear el socket: "+e.getMessage());
			return false;
		}
		_numSockets ++;
		return true;
	}
	 
	public CPoolSocketsSMS(){
		super();
	}
	
	/**
	 * @param host
	 * @param port
	 */
	public CPoolSocketsSMS(String host, int port) {
		super(host, port);
	}
	
	/**
	 * 
	 * @param host
	 * @param port
	 * @param numSockets
	 */
	public CPoolSocketsSMS(String host, int port,int numSockets){
		// Unlike the XML pool, this constructor opens no sockets, so one of the open methods must
		// be called afterwards.
		super();
		poolSockets = new Hashtable<>();
		socketListener = new ArrayList<>();
		poolSockets.clear();

		_host = host;
		_port = port;
		_numSockets = numSockets;
		_numSocketUtilizado = 0;
    	_numSocketsConectados = 0;
    	}
	
}
