/*
 * Static registry of gateway URLs keyed by name, shared across the JVM, from which the connection
 * classes pick a gateway. Selection by random number, round robin or index rebuilds the key as
 * PASARELA<n> from a number below the table size, so only keys in that form are reachable that
 * way. Selectors return a small Hashtable with the URL under URL_KEY and, when a gateway was
 * chosen, its number as a string under POSITION_KEY.
 */
package com.renrevex.net.http.cluster;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;



public class CPasarelas {

	public static final String POSITION_KEY="posicion";
	public static final String URL_KEY="url";

	/**
	 * Kept equal to the registry size by addPasarela and setPasarelas, and -1 before either runs.
	 * The retry loops wrap gateway numbers at this value.
	 */
	public static int PASARELAS_SIZE = -1;

	private static Hashtable m_htPasarelas = new Hashtable();
	private static Random m_rRandomNumbers = new Random(System.currentTimeMillis());
	/**
	 * Next round robin number, advanced only inside the synchronized getRoundRobinURL.
	 */
	private static int iNumPasarela=0;

	public static void addPasarela( String position, String url ){
		CPasarelas.m_htPasarelas.put( position, url );
        PASARELAS_SIZE = m_htPasarelas.size();
	}

	public static String getURLPasarela( String strPasarela ){
		String strURL = new String( );
		Hashtable ht = new Hashtable( );
		// A blank or unregistered name falls back to a random gateway's URL.
		if ( ( strPasarela == null ) || ( strPasarela.equals( "" ) ) ){
			ht = getRandomURL( );
			strURL = (String)ht.get( CPasarelas.URL_KEY );
		}else{
			strURL = (String)m_htPasarelas.get( strPasarela );
			if ( ( strURL == null ) || ( strURL.equals( "" ) ) ){
				ht = getRandomURL( );
				strURL = (String)ht.get( CPasarelas.URL_KEY );
			}
		}
		return strURL;
	}

	public static Hashtable getPasarelas( ){
		return m_htPasarelas;
	}


	public static String getURLPasarela( int intPosition ){
		String strURL = new String( );
		Hashtable htPasarela = new Hashtable( );
		String strPasarela = new String( );

		if ( ( m_htPasarelas == null ) || ( intPosition < 0 ) || ( intPosition >= m_htPasarelas.size( ) ) ){
			htPasarela = getRandomURL( );
			strURL = (String)htPasarela.get( CPasarelas.URL_KEY );
		}else{
			htPasarela.put( CPasarelas.POSITION_KEY, intPosition + "" );
			strPasarela="PASARELA" + intPosition;
			strURL = (String)m_htPasarelas.get( strPasarela );
			if ( strURL == null ){
				strURL = "";
			}
		}
		return strURL;
	}

	public static Hashtable getRandomURL( ){
		String strURL = new String( );
		String strPasarela = new String( );
		Hashtable htPasarela = new Hashtable( );
		int intInicio = -1;
		// An empty registry gives a table with an empty URL and no position, which callers test
		// for.
		if ( m_htPasarelas.isEmpty( ) ){
			htPasarela.put( CPasarelas.URL_KEY, "" );
			return htPasarela;
		}
       // nextInt can be negative and so can the remainder: -7 % 3 is -1, and Math.abs makes it 1,
       // keeping the index within 0 to size-1.
       intInicio = Math.abs( m_rRandomNumbers.nextInt( ) % m_htPasarelas.size( ) );
       htPasarela.put( CPasarelas.POSITION_KEY, intInicio + "" );
       strPasarela = "PASARELA" + intInicio;
       strURL = (String)m_htPasarelas.get( strPasarela );
       if ( strURL == null ){
    	   htPasarela.put( CPasarelas.URL_KEY, "" );
       }else{
    	   htPasarela.put( CPasarelas.URL_KEY, strURL );
       }
       return htPasarela;
	}

	public static synchronized Hashtable getRoundRobinURL( ){
		String strURL = new String( );
		String strPasarela = new String( );
		Hashtable htPasarela = new Hashtable( );
		int intInicio = -1;
		if ( m_htPasarelas.isEmpty( ) ){
			htPasarela.put( CPasarelas.URL_KEY, "" );
			return htPasarela;
		}
       	// With three gateways, calls return 0, 1, 2; then the counter reaches 3, resets and
       	// returns 0. A smaller new table also restarts at 0.
       	if(iNumPasarela>=m_htPasarelas.size()){
       		iNumPasarela=0;
		}
		intInicio = iNumPasarela;
       htPasarela.put( CPasarelas.POSITION_KEY, intInicio + "" );
       strPasarela = "PASARELA" + intInicio;
       strURL = (String)m_htPasarelas.get( strPasarela );
       if ( strURL == null ){
    	   htPasarela.put( CPasarelas.URL_KEY, "" );
       }else{
    	   htPasarela.put( CPasarelas.URL_KEY, strURL );
       }
       iNumPasarela++;
       return htPasarela;
	}

	public static Hashtable getURLPasarelaHT( String strPasarela ){
		int i=0;
		String strURL = new String( );
		int intPos = -1;
		Hashtable htPasarela = new Hashtable( );
		if ( ( strPasarela == null ) || ( strPasarela.equals( "" ) ) ){
			return htPasarela;
		}
		strURL = getURLPasarela( strPasarela );
		if ( ( strURL == null ) || ( strURL.equals( "" ) ) ){
			htPasarela.put( CPasarelas.URL_KEY, "" );
		}else{
			Enumeration e =  m_htPasarelas.keys( );
			Object o = null;

			while ( e.hasMoreElements( ) ){
				o = e.nextElement( );
				if ( (( String)o).equalsIgnoreCase( strPasarela ) ){
					intPos = i;
					break;
				}
				i++;
			}
			// intPos is the key's index in the table's enumeration order, matched ignoring case.
			// It is -1 when the name is not a key, as when the URL came from the random fallback.
			htPasarela.put( CPasarelas.POSITION_KEY, intPos + "" );
			htPasarela.put( CPasarelas.URL_KEY, strURL );
		}
		return htPasarela;
	}

	/**
	 * The caller's table is cloned, so later changes to it do not reach the registry. It is cloned
	 * before clear() empties the old table for anyone still holding it from getPasarelas, so the
	 * table from getPasarelas can be passed back.
	 */
	public static void setPasarelas ( Hashtable pasarelas ){
		Hashtable htNuevas = (Hashtable)pasarelas.clone( );
		m_htPasarelas.clear( );
		m_htPasarelas = htNuevas;
        PASARELAS_SIZE = m_htPasarelas.size( );
	}
}
