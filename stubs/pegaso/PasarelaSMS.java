/*
 * Stand-in for the SMS gateway (host pegaso) that the sample program
 * com.renrevex.net.sockets.Ejemplos.CPruebaPoolSockets connects to. It takes any number of
 * clients on the port given as its argument (50000 by default); each line typed on its standard
 * input goes to every client, and each line a client sends is printed.
 */
package pegaso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PasarelaSMS {
    static final List<PrintWriter> clientes = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        ServerSocket servidor = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 50000);
        System.out.println("Pasarela SMS escuchando en el puerto " + servidor.getLocalPort());
        Thread aceptar = new Thread(() -> {
            try {
                while (true)
                    atender(servidor.accept());
            } catch (Exception e) {
                System.out.println("Pasarela cerrada: " + e);
            }
        });
        aceptar.setDaemon(true);
        aceptar.start();
        BufferedReader consola = new BufferedReader(new InputStreamReader(System.in));
        String linea;
        while ((linea = consola.readLine()) != null)
            for (PrintWriter cliente : clientes)
                cliente.println(linea);
        servidor.close();
    }

    static void atender(Socket socket) throws Exception {
        PrintWriter salida = new PrintWriter(socket.getOutputStream(), true);
        clientes.add(salida);
        System.out.println("Cliente conectado: " + socket.getRemoteSocketAddress());
        new Thread(() -> {
            try (BufferedReader entrada = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                String linea;
                while ((linea = entrada.readLine()) != null)
                    System.out.println("Recibido: " + linea);
            } catch (Exception e) {
            }
            clientes.remove(salida);
            System.out.println("Cliente desconectado: " + socket.getRemoteSocketAddress());
        }).start();
    }
}
