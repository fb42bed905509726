package com.renrevex.net.ftp;

import java.io.IOException;
import java.io.InputStream;

import sun.net.TelnetInputStream;

/**
 * Input stream that closes the connection of its FtpClient when it is closed.
 * @see FtpClient
 */
public class FtpInputStream extends TelnetInputStream { 

    FtpClient ftp;

    /**
     * Closing the stream closes the whole server connection; IOException is swallowed, so close
     * never throws.
     */
    public void close() {
		try {
		    ftp.closeServer();
		    super.close();
		} catch (java.io.IOException e) {};
    }

    FtpInputStream (FtpClient client, InputStream in, boolean pasv) {
		super (in, pasv);
		ftp = client;
    }

}
