/*
 * Exercises CFTP against an embedded FTP server on loopback and checks each remote effect directly
 * on the server's home directory on disk. The server and its single user are set up once for the
 * class. Each test opens a fresh CFTP session and must leave it closable with a result of 1.
 * Uploads, downloads, renames, deletes, listings and directory changes are covered, along with a
 * download whose local file cannot be created and a login with a wrong password.
 */
package com.renrevex.net.ftp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CFTP contra un Apache FtpServer embebido en un puerto libre de loopback.
 */
public class CFTPTest {
    static FtpServer servidor;
    static int puerto;
    static File home;
    CFTP ftp;

    @BeforeClass
    public static void arrancar() throws Exception {
        // Every remote path resolves under this temporary directory, so tests create server-side
        // files and check results with plain File calls.
        home = Files.createTempDirectory("ftp").toFile();
        FtpServerFactory fabrica = new FtpServerFactory();
        ListenerFactory escucha = new ListenerFactory();
        escucha.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick any free port on loopback.
        escucha.setPort(0);
        fabrica.addListener("default", escucha.createListener());
        UserManager usuarios = new PropertiesUserManagerFactory().createUserManager();
        BaseUser usuario = new BaseUser();
        usuario.setName("usuario");
        usuario.setPassword("clave");
        usuario.setHomeDirectory(home.getPath());
        // Without write permission the server would refuse the uploads, directory creation,
        // renames and deletes that most tests rely on.
        usuario.setAuthorities(Collections.singletonList(new WritePermission()));
        usuarios.save(usuario);
        fabrica.setUserManager(usuarios);
        servidor = fabrica.createServer();
        servidor.start();
        // Read only after start, once the listener has bound and the system has assigned the real
        // port.
        puerto = fabrica.getListener("default").getPort();
    }

    @AfterClass
    public static void parar() {
        servidor.stop();
    }

    @Before
    public void conectar() throws Exception {
        ftp = new CFTP("127.0.0.1", puerto, "usuario", "clave");
        assertEquals(1, ftp.conectar());
    }

    @After
    public void desconectar() throws Exception {
        // A test that leaves the session unusable fails here as well as in its own checks.
        assertEquals(1, ftp.desConectar());
    }

    @Test
    public void directorios() throws Exception {
        ftp.crearDirectorio("datos");
        assertTrue(new File(home, "datos").isDirectory());
        // The no-argument cambiarDirectorio goes to the directory held in this field.
        ftp.Directorio = "datos";
        ftp.cambiarDirectorio();
        // The PWD reply quotes the current path, so matching the quoted form keeps "/" from
        // matching inside "/datos".
        assertTrue(ftp.pwd().contains("\"/datos\""));
        ftp.cambiarDirectorio("/");
        assertTrue(ftp.pwd().contains("\"/\""));
    }

    @Test
    public void enviarAsciiCambiaFinesDeLinea() throws Exception {
        File local = File.createTempFile("ascii", ".txt");
        // No setBinary precedes this upload, so it runs in the default mode; the source has a CRLF
        // and no final newline, yet the server copy is expected to read "uno\ndos\n".
        Files.write(local.toPath(), "uno\r\ndos".getBytes());
        ftp.enviarFichero(local.getPath());
        ftp.pwd();
        assertEquals("uno\ndos\n", new String(Files.readAllBytes(new File(home, local.getName()).toPath())));
    }

    @Test
    public void enviarBinarioYRecibir() throws Exception {
        // Filling 3000 bytes with (byte) i cycles through all 256 values more than eleven times,
        // including 13 and 10, so any line-end rewriting would change the content.
        byte[] datos = new byte[3000];
        for (int i = 0; i < datos.length; i++)
            datos[i] = (byte) i;
        File local = File.createTempFile("binario", ".dat");
        Files.write(local.toPath(), datos);
        ftp.setBinary();
        ftp.enviarFichero(local.getPath());
        // La respuesta de fin de transferencia no se toma por la del siguiente comando
        ftp.cambiarDirectorio("/");
        assertArrayEquals(datos, Files.readAllBytes(new File(home, local.getName()).toPath()));

        // The download lands in the working directory under the bare file name, so it is deleted
        // in finally whatever the outcome.
        File recibido = new File(local.getName());
        try {
            ftp.recibirFichero("/" + local.getName());
            assertArrayEquals(datos, Files.readAllBytes(recibido.toPath()));
        } finally {
            recibido.delete();
        }
    }

    @Test
    public void moverYListar() throws Exception {
        Files.write(new File(home, "viejo.txt").toPath(), "x".getBytes());
        assertEquals(1, ftp.moverFichero("viejo.txt", "nuevo.txt"));
        assertTrue(new File(home, "nuevo.txt").exists());
        // A rename whose source does not exist must not report 1.
        assertNotEquals(1, ftp.moverFichero("no-existe.txt", "otro.txt"));

        // listar prints to System.out, so output is captured and the original stream restored in
        // finally even if listar throws.
        PrintStream salida = System.out;
        ByteArrayOutputStream capturada = new ByteArrayOutputStream();
        System.setOut(new PrintStream(capturada));
        try {
            ftp.listar("/");
        } finally {
            System.setOut(salida);
        }
        assertTrue(capturada.toString().contains("nuevo.txt"));
    }

    @Test
    public void borrarYDirectorioLocal() throws Exception {
        Files.write(new File(home, "remoto.txt").toPath(), "x".getBytes());
        ftp.rm("remoto.txt");
        assertFalse(new File(home, "remoto.txt").exists());
        try {
            ftp.rm("remoto.txt");
            fail();
        } catch (FtpProtocolException e) {
        }
        Files.write(new File(home, "remoto.txt").toPath(), "x".getBytes());
        File local = Files.createTempDirectory("local").toFile();
        ftp.lcd(local.getPath());
        ftp.recibirFichero("remoto.txt");
        assertEquals("x", new String(Files.readAllBytes(new File(local, "remoto.txt").toPath())));
    }

    /** Si el fichero local no se puede crear, la conexion de datos se cierra y la sesion sigue */
    @Test(timeout = 30000)
    public void recibirConFalloLocal() throws Exception {
        // 32 << 20 is 33,554,432 bytes, far more than socket buffers hold, so the server is still
        // sending when the local write fails; the timeout ends the test if the session then hangs.
        Files.write(new File(home, "grande.dat").toPath(), new byte[32 << 20]);
        File local = Files.createTempDirectory("local").toFile();
        // A directory with the file's name makes creating the local file fail with
        // FileNotFoundException.
        new File(local, "grande.dat").mkdir();
        ftp.lcd(local.getPath());
        try {
            ftp.recibirFichero("grande.dat");
            fail();
        } catch (FileNotFoundException e) {
        }
        ftp.cambiarDirectorio("/");
        assertTrue(ftp.pwd().contains("\"/\""));
        new File(home, "grande.dat").delete();
    }

    @Test(expected = FtpLoginException.class)
    public void claveErronea() throws Exception {
        new CFTP("127.0.0.1", puerto, "usuario", "mala").conectar();
    }
}
