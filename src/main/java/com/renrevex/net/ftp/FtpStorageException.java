/*
 * IOException subtype separate from FtpProtocolException; only this package can construct it.
 */
package com.renrevex.net.ftp;

import java.io.IOException;

public class FtpStorageException extends IOException
{
    FtpStorageException(String s) {
	super(s);
    }
}
