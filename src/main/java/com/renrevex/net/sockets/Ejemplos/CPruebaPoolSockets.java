/*
 * Runs a manual test of the SMS socket pool. main builds a one-socket pool to host pegaso on port
 * 50000, registers an instance as listener and opens all sockets. A static counter tracks the
 * connections that onConnect reports. The connection that brings the counter up to _numSockets
 * calls enviar, which starts a CEnvio thread. That thread sends ten operation-51 XML messages,
 * each ending in the [[]] delimiter. onMessage counts replies, and onSend disconnects any socket
 * whose message was reported unsent.
 */
package com.renrevex.net.sockets.Ejemplos;

import com.renrevex.net.sockets.CPoolSockets;
import com.renrevex.net.sockets.CPoolSocketsSMS;
import com.renrevex.net.sockets.CSocketEvent;
import com.renrevex.net.sockets.IPoolSocketsListener;
import com.sun.xml.tree.XmlDocument;

import java.util.Enumeration;
import java.util.Properties;

public class CPruebaPoolSockets implements	IPoolSocketsListener
{
	private static CPoolSocketsSMS	_pool;

	private static int				_numSockets;

	private static int				_numSocketsConectados = 0;

	private static boolean			conect				  = true;

	private static int				mensajesRecibidos	  = 0;

	public void enviar()
	{
		new CEnvio( this,_pool );
	}

	public static void main( String s[] )
	{
		CPruebaPoolSockets prueba = new CPruebaPoolSockets();

		_numSockets = 1;
		_pool = new CPoolSocketsSMS( "pegaso", 50000, _numSockets );

		_pool.addPoolSocketListener( prueba );
		_pool.openAll();
	}

	public void addPoolSocket( CPoolSocketsSMS pool )
	{}

	/**
	 * Synchronized so that concurrent connect callbacks cannot lose an increment. Sending starts
	 * only when the count equals _numSockets: with 3 sockets, the third connection starts sending
	 * and the first two only print.
	 */
	public synchronized boolean onConnect( CSocketEvent socketEvent )
	{
		_numSocketsConectados++;
		if ( _numSocketsConectados == _numSockets )
		{
			System.out.println( "La conexion del socket " + socketEvent.getSocketNum()	+ " se ha realizado correctamente" );
			conect = false;
			enviar();
		} else
			System.out.println( "La conexion del socket " + socketEvent.getSocketNum() + " se ha realizado correctamente" );
		return true;
	}

	public boolean onDisconnect( CSocketEvent socketEvent )
	{
		System.out.println( "El socket " + socketEvent.getSocketNum() + " se ha desconectado correctamente" );
		return true;
	}

	public boolean onMessage( CSocketEvent socketEvent )
	{
		try
		{
			// The cast runs before the increment, so a message that is not an XmlDocument raises
			// ClassCastException, gets printed, and is left out of the count.
			XmlDocument message = ( XmlDocument )socketEvent.getMessageSMS();
			mensajesRecibidos++;

			System.out.println( "Mensajes Recibidos Total  :" + mensajesRecibidos);
		} catch ( Exception ex )
		{
			System.out.println( "Excepcion al imprimir el documento: " + ex.toString() );
			ex.printStackTrace();
		}
		return true;
	}

	public boolean onSend( CSocketEvent socketEvent )
	{
		if ( !socketEvent.isSend() )
		{
			System.out.println( "*****El mensage: " + socketEvent.getMessage() + " no se ha enviado" );
			_pool.disconnect( socketEvent.getSocketNum() );
		}
		return true;
	}

	public boolean onSocketConnect( CSocketEvent socketEvent )
	{
		System.out.println( "El socket " + socketEvent.getSocketNum() + " se ha creado correctamente" );
		return true;
	}

	public boolean onSocketDisconnect( CSocketEvent socketEvent )
	{
		System.out.println( "El socket se ha desconectado al crearlo" );
		return true;
	}

	static class CEnvio extends Thread
	{
		CPoolSockets	_pool;

		/**
		 * Adds one tab-indented element per property inside MSG, in the order that Properties
		 * enumerates its keys rather than insertion order, then appends the [[]] delimiter. A null
		 * argument gives an empty MSG element.
		 */
		private final String construirMensajeWeb( Properties propiedades ) {
		       
		        String dom = "";

		        dom += "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\" ?>";

		        dom += "<MSG>";
		        if ( propiedades != null )
		        {
		            Enumeration n = propiedades.keys();

		            while ( n.hasMoreElements() )
		            {
		                String key = ( String )n.nextElement();
		                String value = propiedades.getProperty( key );

		                dom += "\t<" + key + ">";

		                dom += value;
		                
		                dom += "</" + key + ">\n";
		            } 
		        }
		        dom += "</MSG>";

		        dom += "[[]]"; //Delimitador

		        return dom;
		    }
		
		/**
		 * Only id 0 gets the extra LETRA entry; for id 3 the result is NUMERO=3,
		 * TELEFONO_DESTINO=3 and OPERACION=51.
		 */
		public Properties construir51( int id ) {
	        Properties propiedades = new Properties();

	        if ( id == 0 )
	            propiedades.setProperty( "LETRA", "" + id );

	        propiedades.setProperty( "NUMERO", "" + id );
	        
	        propiedades.setProperty( "TELEFONO_DESTINO", "" + id);
	        
	        propiedades.setProperty( "OPERACION", "51" );

	        return propiedades;
	    }

		public void run()
		{
			//Envia diez mensajes de la operacion 51 por el pool
			for( int i = 0; i< 10;i++ )
			{
				Properties propiedades =  construir51( i );
				
				String mensaje = construirMensajeWeb( propiedades );
				 _pool.send ( mensaje );
				 
			}
		}

		public CEnvio( CPruebaPoolSockets padre, CPoolSockets pool )
		{
			// The pool must be stored before start(), because run uses it on the new thread right
			// away.
			_pool = pool;
			start();

		}
	}
}
