/*
 * Keeps a pool of XML socket connections. The three-argument constructor creates numSockets
 * connections at once, using each index as the socket number. connect appends a connection at the
 * current count and raises the count only on success.
 */
package com.renrevex.net.sockets;

import com.renrevex.util.CFichLog;

import java.util.ArrayList;
import java.util.Hashtable;

public class CPoolSocketsXML extends CPoolSockets {

	public boolean connect(String host, int port){
		try{
			añadirSocket(new CSocketConnectionXML(host,port,_numSockets),_numSockets);
			
		}catch(Exception e){
			CFichLog.WriteException(e,"Error al crear el socket: "+e.getMessage());
			return false;
		}
		_numSockets ++;
		return true;
	}
	
	public CPoolSocketsXML(){
		super();
	}
	
	/**
	 * @param host
	 * @param port
	 */
	public CPoolSocketsXML(String host, int port) {
		super(host, port);
	}
	
	/**
	 * 
	 * @param host
	 * @param port
	 * @param numSockets
	 */
	public CPoolSocketsXML(String host, int port,int numSockets){
		super();
		poolSockets = new Hashtable<>();
		socketListener = new ArrayList<>() ;
		poolSockets.clear();
		_host = host;
		_port = port;
		_numSockets = numSockets;
		try
		{
			// An exception stops the loop and is logged, so later indexes stay unopened.
			for(int i=0;i < numSockets; i++)
				añadirSocket (new CSocketConnectionXML(_host,_port,i),i);
		}catch(Exception e){
			CFichLog.WriteException(e,"Error al abrir los Sockets: "+e.getMessage());
		}
    	}
}
