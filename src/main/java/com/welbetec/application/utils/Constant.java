package com.welbetec.application.utils;

/**
 * Server addresses. By default the product's hosts. The setting points them at another server,
 * such as the stand-in on this machine: the system property welbetec.server (for example
 * http://localhost:8765) gives the REST API at its /api/, and welbetec.socket (for example
 * http://localhost:8766) the socket.io server for every entry of SOCKET_URL; without
 * welbetec.socket the sockets use welbetec.server too. Read once, when this class loads.
 */
public class Constant {

    private static final String SERVER = System.getProperty("welbetec.server");
    private static final String SOCKET = System.getProperty("welbetec.socket", SERVER);

    public static final String BASE_URL = SERVER != null ? SERVER + "/api/" : "https://app-server.example/api/";

    /** The socket domains that G.getNewDomain walks round. */
    public static final String[] SOCKET_URL = SOCKET != null
            ? new String[]{SOCKET, SOCKET, SOCKET}
            : new String[]{"https://socket1.pricefeed.example", "https://socket2.pricefeed.example", "https://socket3.pricefeed.example"};
}
