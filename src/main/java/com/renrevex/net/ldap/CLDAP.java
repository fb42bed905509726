package com.renrevex.net.ldap;

import java.util.Enumeration;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

public class CLDAP {

	private LDAPConnection _ld;
	private String _sHost;
	private int _iPort;
	String _sUsuario;
	String _sPassword;
	String _sBaseDN;
	int _iTimeout;

	/**
	 * Obtiene la IP de la maquina donde esta alojado el servidor LDAP
	 * 
	 * @return La IP de la maquina donde esta alojado el servidor LDAP
	 */
	public String getHost() {
		return _sHost;
	}

	/**
	 * Indica la IP de la maquina donde esta alojado el servidor LDAP
	 * 
	 * @param s
	 */
	public void setHost(String s) {
		_sHost = s;
	}

	/**
	 * Obtiene el puerto TCP donde escucha el servidor LDAP
	 * 
	 * @return Puerto TCP donde escucha el servidor LDAP
	 */
	public int getPort() {
		return _iPort;
	}

	/**
	 * Indica el puerto TCP donde escucha el servidor LDAP
	 * 
	 * @param i
	 */
	public void setPort(int i) {
		_iPort = i;
	}

	/**
	 * Obtiene el timeout usado en las operaciones
	 * 
	 * @return Timeout usado en las operaciones
	 */
	public int getTimeout() {
		return _iTimeout;
	}

	/**
	 * Indica el timeout usado en las operaciones
	 * 
	 * @param i
	 */
	public void setTimeout(int i) {
		_iTimeout = i;
	}

	/**
	 * Obtiene el base DN del servidor LDAP
	 * 
	 * @return Base DN del servidor LDAP de donde leer mails
	 */
	public String getBaseDN() {
		return _sBaseDN;
	}

	/**
	 * Inidca el basdn del servidor LDAP de donde leer mails
	 * 
	 * @param s
	 */
	public void setBaseDN(String s) {
		_sBaseDN = s;
	}

	/**
	 * Obtiene el DN del usuario para autenticarse en el servidor LDAP
	 * 
	 * @return DN del usuario para autenticarse en el servidor LDAP
	 */
	public String getUsuario() {
		return _sUsuario;
	}

	/**
	 * Indica el DN del usuario para autenticarse en el servidor LDAP
	 * 
	 * @param s
	 */
	public void setUsuario(String s) {
		_sUsuario = s;
	}

	/**
	 * Obtiene el pasword del usuario para autenticarse
	 * 
	 * @return Password del usuario para autenticarse
	 */
	public String getPassword() {
		return _sPassword;
	}

	/**
	 * Indica el pasword del usuario para autenticarse
	 * 
	 * @param s
	 */
	public void setPassword(String s) {
		_sPassword = s;
	}

	/**
	 * Establece la conexion TCP con el servidor LDAP
	 * 
	 * @return true si se conecto bien
	 * @throws LDAPException
	 */
	public boolean conectar() throws LDAPException {
		// Each call replaces _ld with a new connection, so call desconectar first if one is
		// already open.
		_ld = new LDAPConnection();

		// The timeout is set before connect so it covers the connect step; it is 2000 ms unless
		// setTimeout changed it. The library takes whole seconds, so it is rounded up.
		_ld.setConnectTimeout((_iTimeout + 999) / 1000);
		_ld.connect(_sHost, _iPort);
		// A failure in connect or authenticate propagates as LDAPException; true is the only value
		// returned.
		_ld.authenticate(_sUsuario, _sPassword);
		return true;
	}

	/**
	 * Desconecta la conexion TCP con el servidor LDAP
	 * 
	 * @return true si se desconecto bien
	 * @throws LDAPException
	 */
	public boolean desconectar() throws LDAPException {
		// Does nothing if conectar never ran or the link is already closed; it always returns
		// true.
		if (_ld != null && _ld.isConnected())
			_ld.disconnect();
		return true;
	}

	/**
	 * Busca en todo el subarbol del base DN y devuelve el primer valor del
	 * atributo pedido en la primera entrada que cumpla el filtro
	 */
	public String getValueAttribute(String sAtributo, String strFiltro)
			throws LDAPException {
		String[] AttrsEnList = { sAtributo };
		// Requires conectar first, because _ld is null until then. The search covers the whole
		// subtree under _sBaseDN.
		LDAPSearchResults res = _ld.search(_sBaseDN,
				LDAPConnection.SCOPE_SUB, strFiltro, AttrsEnList, false);
		// Only the first matching entry is examined; later matches are ignored.
		if (res.hasMoreElements()) {
			LDAPEntry entry = null;
			// An error while reading the entry (a referral, a server limit) is thrown to the
			// caller, so it is not taken for no match.
			entry = res.next();
			LDAPAttributeSet set = entry.getAttributeSet();
			LDAPAttribute attribute;
			Enumeration ae = set.getAttributes();
			while (ae.hasMoreElements()) {
				attribute = (LDAPAttribute) ae.nextElement();
				Enumeration enumVals = attribute.getStringValues();
				// Attributes without string values are skipped; the first value of the first
				// attribute that has one is returned.
				if ((enumVals != null) && (enumVals.hasMoreElements())) {
					String sValue = (String) enumVals.nextElement();
					return sValue;
				}
			}
		}
		return null;
	}

	/**
	 * Sample run against a fixed host with null user and password.
	 */
	public static void main(String args[]) {

		CLDAP ldap = new CLDAP("ldap.example", 389,
				"o=ejemplo,c=ES", null, null);

		String sValor;
		try {
			ldap.conectar();
			sValor = ldap.getValueAttribute("uid", "mail=usuario@correo.example");
			if (sValor != null)
				System.out.println("Valor del atributo:" + sValor);
			else
				System.out.println("El mail del usuario no existe");
			ldap.desconectar();
		} catch (LDAPException e) {
			System.out.println("Exception:" + e.toString());
			try {
				ldap.desconectar();
			} catch (LDAPException e1) {
			}
		}

	}


	/**
	 * Inicializacion de variables propias de la clase
	 * 
	 */
	private final void init() {		
		// Both constructors apply this default; setTimeout overrides it only if called before
		// conectar.
		_iTimeout = 2000;
	}

	public CLDAP() {
		init();		
	}

	/**
	 * The argument order is host, port, base DN, user, password.
	 */
	public CLDAP(String host,int port,String sBaseDN,String sUsuario,String sPassword) {
		init();
		_sHost=host;
		_iPort=port;		
		_sUsuario=sUsuario;
		_sPassword=sPassword;
		_sBaseDN=sBaseDN;
	}

}
