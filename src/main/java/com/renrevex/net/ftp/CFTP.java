package com.renrevex.net.ftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

public class CFTP extends FtpClient {
	String Host;
	int Puerto;
	String Usuario;
	String Password;
	String Directorio;
	/** Directorio local de lcd; null es el directorio de trabajo */
	String DirectorioLocal;
	boolean ascii;
	/**
	 * Logs in with the stored credentials and then forces ASCII mode, so the server's mode matches
	 * the ascii flag that inicializar sets.
	 */
	public int conectar() throws  IOException{
		login(Usuario, Password);
		setAscii();

		return 1;
	}
	public int desConectar() throws IOException {
		closeServer();

		return 1;
	}
	public int cambiarDirectorio() throws IOException{
		cd(Directorio);
		return 1;
	}
	public int cambiarDirectorio(String Directorio) throws IOException{
		cd(Directorio);
		return 1;
	}
	public int setBinary() throws IOException{
		ascii = false;
		binary();
		return 1;
	}
	public int setAscii() throws IOException{
		ascii = true;
		ascii();
		return 1;
	}
	public int recibirFichero(String fichero) throws IOException{
		FileOutputStream Salida	= null;
		InputStream	Entrada	= get(fichero);

		try {
			// The local file name is the text after the last separator of the canonical path, e.g.
			// "/pub/doc/a.txt" gives "a.txt", created in the local directory (see lcd).
			String Remoto	= new File(fichero).getCanonicalPath();
			String Local	= Remoto.substring(Remoto.lastIndexOf(File.separatorChar) + 1, Remoto.length());
			int a = 0;

			Salida	= new FileOutputStream(new File(DirectorioLocal, Local));


			// Copies one byte per read until end of stream (-1).
			while ((a = Entrada.read()) != -1)
				Salida.write(a);

		} finally {
			// Se cierran el fichero local y la conexion de datos, tambien si la copia falla
			if (Salida != null)
				Salida.close	();
			Entrada.close	();
		}


		return 1;
	}
	public int enviarFichero(String FicheroLocal) throws IOException{
		FileInputStream		Entrada	= null;

		if (!new File(FicheroLocal).isAbsolute())
			FicheroLocal				= new File(DirectorioLocal, FicheroLocal).getPath();
		String Remoto					= new File(FicheroLocal).getCanonicalPath();
		int i							= Remoto.lastIndexOf(File.separatorChar);
		// Only the last path segment is sent as the remote name, e.g. "datos/x.dat" is stored as
		// "x.dat" in the server's current directory.
		OutputStream			rSalida	= put(Remoto.substring(i + 1, Remoto.length()));
		try {
			// transmite un fichero BINARY
			if (!ascii){
				int	b = 0;
				Entrada		= new FileInputStream(FicheroLocal);

				byte buf[]	= new byte[1024];

				while ((b = Entrada.read(buf)) != -1)
					rSalida.write(buf, 0, b);

				rSalida.close	();
				Entrada.close();
			}
			// transmite un fichero ASCII
			else{
				Entrada							= new FileInputStream(FicheroLocal);
				LineNumberReader	fEntrada	= new LineNumberReader(new InputStreamReader(Entrada));
				PrintWriter			fSalida		= new PrintWriter(rSalida);
				String				Linea		= null;

				// Every line is rewritten ending in '\n', so "\r\n" endings become "\n" and a last
				// line without a terminator gains one.
				while ((Linea = fEntrada.readLine()) != null)
					fSalida.print(Linea+'\n');

				fEntrada.close	();
				fSalida.close	();
				rSalida.close	();
			}
		} finally {
			// Un error de lectura no deja abiertas la conexion de datos ni el fichero local
			rSalida.close	();
			if (Entrada != null)
				Entrada.close();
		}

		return 1;
	}
	public int listar(String Directorio) throws IOException{
		InputStream	Entrada	= null;

		// Leaves the server in Directorio after listing.
		cd(Directorio);
		Entrada			= list();

		BufferedReader	r	= new BufferedReader(new InputStreamReader(Entrada));

		String Linea	= null;

		while ((Linea = r.readLine()) != null)
			System.out.println(Linea);

		Entrada.close	();

		return 1;
	}
	/** Devuelve la respuesta del servidor al comando pwd */
	 public String pwd() throws IOException {
		 issueCommandCheck("pwd");
		 StringBuffer response = new StringBuffer();
		 // Joins every response line with no separator between them.
		 Enumeration e = serverResponse.elements();
		 while (e.hasMoreElements())
			 response.append((String)e.nextElement());
		 return (response.toString());
	 }
	 /** Cambia el directorio local donde recibirFichero deja los ficheros y desde el que enviarFichero los lee */
	 public void lcd(String path) throws IOException {
		 File dir = new File(path).isAbsolute() ? new File(path) : new File(DirectorioLocal, path);
		 if (!dir.isDirectory())
			 throw new FileNotFoundException(path);
		 DirectorioLocal = dir.getPath();
	 }
	 /** Borra un fichero del servidor (comando DELE) */
	 public void rm(String path) throws IOException {
		 issueCommandCheck("DELE " + path);
	 }
	 public void crearDirectorio(String dir) throws IOException {
		 issueCommand("mkd " + dir);
	 }
	 /** Renombrar/Mover un fichero */
	 public int moverFichero(String OldPath, String NewPath) throws IOException {
		 int result = issueCommand("RNFR " + OldPath);
		 // RNTO is sent only after RNFR returns 1; otherwise the RNFR result is returned.
		 if (result == 1) {
			 return (issueCommand("RNTO " + NewPath));
		 } else {
			 return (result);
		 }
	}
	private final void inicializar(){
		ascii	= true;
	}
	public CFTP(){
		super();
		inicializar();
	}
	public CFTP(String Host, int Puerto, String Usuario, String Password) throws IOException{
		super(Host, Puerto);
		inicializar();
		this.Host		= Host;
		this.Puerto		= Puerto;
		this.Usuario	= Usuario;
		this.Password	= Password;
	}
	/**
	 * Puerto stays 0 with this constructor.
	 */
	public CFTP(String Host, String Usuario, String Password) throws IOException{
		super(Host);
		inicializar();
		this.Host		= Host;
		this.Usuario	= Usuario;
		this.Password	= Password;
	}
	public CFTP(String Host, String Usuario, String Password, String Directorio) throws IOException{
		super(Host);
		inicializar();
		this.Host		= Host;
		this.Usuario	= Usuario;
		this.Password	= Password;
		this.Directorio	= Directorio;
	}

}
