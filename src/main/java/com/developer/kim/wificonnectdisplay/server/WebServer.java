/*
 * Exposes NanoHTTPD's SimpleWebServer file server, passing host, port, root and quiet flag
 * unchanged.
 */
package com.developer.kim.wificonnectdisplay.server;

import java.io.File;

import fi.iki.elonen.SimpleWebServer;

public class WebServer extends SimpleWebServer {
    public WebServer(String host, int port, File wwwroot, boolean quiet) {
        super(host, port, wwwroot, quiet);
    }
}
