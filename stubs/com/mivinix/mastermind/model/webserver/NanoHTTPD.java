// Stand-in for the NanoHTTPD base that MediaServer was written against (its start(int, boolean)
// returns boolean; the served org.nanohttpd 2.3.1 returns void and throws): holds a
// fi.iki.elonen.NanoHTTPD and hands the real serving to it.
package com.mivinix.mastermind.model.webserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;

public abstract class NanoHTTPD {

    /** A request, as serve sees it. */
    public interface IHTTPSession {

        /** The first value of each query or form parameter. */
        Map<String, String> getParms();

        String getUri();
    }

    /** A response; Response.Status is NanoHTTPD's own. */
    public static class Response extends fi.iki.elonen.NanoHTTPD.Response {

        protected Response(IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }
    }

    private final fi.iki.elonen.NanoHTTPD server;

    public NanoHTTPD(int port) {
        server = new fi.iki.elonen.NanoHTTPD(port) {
            @Override
            public Response serve(final IHTTPSession session) {
                return NanoHTTPD.this.serve(new NanoHTTPD.IHTTPSession() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public Map<String, String> getParms() {
                        return session.getParms();
                    }

                    @Override
                    public String getUri() {
                        return session.getUri();
                    }
                });
            }
        };
    }

    /** Called on a server thread for each request. */
    public abstract Response serve(IHTTPSession session);

    public static Response newFixedLengthResponse(String msg) {
        byte[] bytes = msg.getBytes(Charset.forName("UTF-8"));
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8",
                new ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response newFixedLengthResponse(Response.IStatus status, String mimeType,
            InputStream data, long totalBytes) {
        return new Response(status, mimeType, data, totalBytes);
    }

    /** Goes through start(int, boolean), so that a subclass's override runs. */
    public void start() {
        // A failure to listen is lost here, while the library's start() throws IOException; call
        // start(int, boolean) to learn of it.
        start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /** Returns false, instead of throwing, when the server cannot listen. */
    public boolean start(int timeout, boolean daemon) {
        try {
            server.start(timeout, daemon);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void stop() {
        server.stop();
    }

    public boolean isAlive() {
        return server.isAlive();
    }

    public int getListeningPort() {
        return server.getListeningPort();
    }
}
