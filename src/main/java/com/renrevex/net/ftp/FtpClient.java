package com.renrevex.net.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.TransferProtocolClient;

/**
 * Cliente FTP sobre la conexion de control de TransferProtocolClient.<br>
 * Las conexiones de datos se abren en modo pasivo.<br>
 */
public class FtpClient extends TransferProtocolClient {
    public static final int FTP_PORT = 21;

    /** Respuesta positiva del servidor (codigos 1xx, 2xx y 3xx) */
    public static final int FTP_SUCCESS = 1;
    /** Respuesta negativa del servidor (codigos 4xx y 5xx) */
    public static final int FTP_ERROR = 2;

    /** La respuesta que cierra una transferencia (226) queda por leer */
    boolean replyPending;
    boolean binaryMode;

    /**
     * Envia un comando y lee su respuesta. Antes lee la respuesta pendiente de la ultima
     * transferencia, para que no se tome por la respuesta de este comando.
     *
     * @return FTP_SUCCESS si la respuesta es positiva, FTP_ERROR en otro caso
     */
    public int issueCommand(String cmd) throws IOException {
        if (replyPending) {
            replyPending = false;
            readServerResponse();
        }
        sendServer(cmd + "\r\n");
        int codigo = readServerResponse();
        return (codigo >= 100 && codigo < 400) ? FTP_SUCCESS : FTP_ERROR;
    }

    /**
     * Como issueCommand, pero una respuesta no positiva lanza FtpProtocolException.
     */
    public void issueCommandCheck(String cmd) throws IOException {
        if (issueCommand(cmd) != FTP_SUCCESS)
            throw new FtpProtocolException(cmd + ": " + getResponseString());
    }

    public void login(String user, String password) throws IOException {
        if (issueCommand("USER " + user) != FTP_SUCCESS)
            throw new FtpLoginException("USER: " + getResponseString());
        // 331: el servidor pide la contraseña
        if (lastReplyCode == 331 && issueCommand("PASS " + password) != FTP_SUCCESS)
            throw new FtpLoginException("PASS: " + getResponseString());
    }

    public void cd(String dir) throws IOException {
        issueCommandCheck("CWD " + dir);
    }

    public void binary() throws IOException {
        issueCommandCheck("TYPE I");
        binaryMode = true;
    }

    public void ascii() throws IOException {
        issueCommandCheck("TYPE A");
        binaryMode = false;
    }

    /**
     * Cerrar el stream cierra solo la conexion de datos; la de control sigue abierta.
     */
    public InputStream get(String file) throws IOException {
        Socket datos = openDataConnection("RETR " + file);
        if (datos == null)
            throw new FtpProtocolException("RETR " + file + ": " + getResponseString());
        return new TelnetInputStream(datos.getInputStream(), binaryMode);
    }

    public InputStream list() throws IOException {
        Socket datos = openDataConnection("LIST");
        if (datos == null)
            throw new FtpProtocolException("LIST: " + getResponseString());
        return new FtpInputStream(this, datos.getInputStream(), binaryMode);
    }

    public OutputStream put(String file) throws IOException {
        Socket datos = openDataConnection("STOR " + file);
        if (datos == null)
            throw new FtpStorageException("STOR " + file + ": " + getResponseString());
        return new TelnetOutputStream(datos.getOutputStream(), binaryMode);
    }

    /**
     * Pide una conexion pasiva (PASV), se conecta al puerto que indica el servidor y envia cmd.
     *
     * @return el socket de datos, o null si el servidor rechaza cmd
     */
    protected Socket openDataConnection(String cmd) throws IOException {
        issueCommandCheck("PASV");
        // 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)
        String respuesta = getResponseString();
        StringTokenizer st = new StringTokenizer(
            respuesta.substring(respuesta.indexOf('(') + 1, respuesta.indexOf(')')), ",");
        for (int i = 0; i < 4; i++)
            st.nextToken();
        int puerto = Integer.parseInt(st.nextToken().trim()) * 256 + Integer.parseInt(st.nextToken().trim());
        Socket datos = new Socket(serverSocket.getInetAddress(), puerto);
        if (issueCommand(cmd) != FTP_SUCCESS) {
            datos.close();
            return null;
        }
        replyPending = true;
        return datos;
    }

    public FtpClient() {
        super();
    }

    /**
     * Abre la conexion de control y lee el saludo del servidor.
     */
    public FtpClient(String host, int port) throws IOException {
        super(host, port);
        readServerResponse();
    }

    public FtpClient(String host) throws IOException {
        this(host, FTP_PORT);
    }
}
