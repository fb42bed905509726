/*
 * The constructor starts a thread that sleeps twice for 100 ms and then asks the pool to connect
 * to localhost:4444. Any exception is silently dropped.
 */
package com.renrevex.net.sockets.Ejemplos;

import com.renrevex.net.sockets.CPoolSockets;

public class CParaConexion  implements Runnable
{
	CPoolSockets	_pool;

	private Thread	_paraConexion;

	public void run()
	{
		try
		{
			Thread.sleep( 100 );

			Thread.sleep( 100 );
			System.out.println( "CONECTAMOS UN NUEVO SOCKET" );
			_pool.connect( "localhost", 4444 );
		} catch ( Exception ex )
		{}
	}

	public CParaConexion( CPoolSockets pool )
	{
		_pool = pool;
		_paraConexion = new Thread( this );
		_paraConexion.start();
	}
}
