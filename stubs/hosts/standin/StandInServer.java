package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers that the app and the SDK talk to and that can't be had here: one HTTP server on loopback
 * that serves the app's web service (AppService) and the device vendor's cloud (CloudService). The app reaches it
 * through the JVM's proxy settings, the SDK through its cloud host setting. Tests start it once per JVM with start();
 * by hand: the main method, with the port as its argument.
 */
public final class StandInServer {

    public static final int PORT = Integer.getInteger("standin.port", 18080);

    private static HttpServer server;

    private StandInServer() {
    }

    public static synchronized HttpServer start() throws IOException {
        return start(PORT);
    }

    public static synchronized HttpServer start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            AppService.register(server);
            CloudService.register(server);
            standin.am.AmStandIn.register(server);
            server.start();
        }
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server on 127.0.0.1:" + server.getAddress().getPort());
    }
}
