package standin;

import com.sun.net.httpserver.HttpServer;

/** Stand-in part of StandInServer: to be filled by its issue. */
final class AppService {

    private AppService() {
    }

    static void register(HttpServer server) {
    }
}
