/*
 * Serves registered files over HTTP/1.0 on a system-chosen loopback port. start() launches a
 * thread that binds the socket, runs the handler, then answers one client at a time until stop()
 * clears and closes the socket. add() appends a path and MIME type pair whose list index becomes
 * the URI's path, and get() maps a request target back to that pair. A registered string
 * containing "://" is opened through UriFile with the activity given to start; any other string is
 * opened as a local path.
 */
package org.zenvovel.httpd;

import android.app.Activity;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.zenvovel.filesystem.UriFile;

/**
 * A small HTTP server on the loopback address that hands the files put in it (by path, with a
 * MIME type) to external viewers. Each file gets the URI http://127.0.0.1:port/index.
 */
public final class HttpdServer {
    private final Runnable handler;
    /**
     * Each entry is {path, mimeType}. Entries are only appended, so an index once handed out keeps
     * naming the same file; add and get are synchronized as they run on different threads.
     */
    private final List<String[]> files = new ArrayList<>();
    /**
     * Set on the server thread and cleared by stop on another, hence volatile; null means nothing
     * listens.
     */
    private volatile ServerSocket socket;
    private volatile Activity activity;

    /**
     * The handler runs on the server's thread once the server listens.
     */
    public HttpdServer(Runnable handler) {
        this.handler = handler;
    }

    public void start(Activity activity) {
        this.activity = activity;
        // The socket is bound on the new thread, so add() called right after start may still get
        // null; the handler runs once it is bound.
        new Thread(this::serve, "httpd").start();
    }

    public void stop(Activity activity) {
        final ServerSocket socket = this.socket;
        // The field is cleared before the close so that the serving loop, woken by accept failing,
        // sees null and ends.
        this.socket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    /**
     * Puts a file in the server; null when the server does not listen.
     */
    synchronized Uri add(String mimeType, String path) {
        final ServerSocket socket = this.socket;
        if (socket == null) {
            return null;
        }
        files.add(new String[] { path, mimeType });
        return Uri.parse("http://127.0.0.1:" + socket.getLocalPort() + "/" + (files.size() - 1));
    }

    private synchronized String[] get(String target) {
        try {
            // "/3" gives index 3; a target that is not a number, negative, or past the list gives
            // null and then a 404.
            final int index = Integer.parseInt(target.startsWith("/") ? target.substring(1) : target);
            return index >= 0 && index < files.size() ? files.get(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void serve() {
        try {
            // Port 0 lets the system pick a free port, with a backlog of 8, bound to loopback
            // only. If binding fails the thread ends without running the handler.
            socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            return;
        }
        if (handler != null) {
            handler.run();
        }
        ServerSocket server;
        // The field is read on every pass so that stop() ends the loop.
        while ((server = socket) != null) {
            // Clients are answered one at a time, and each connection is closed after its answer.
            try (Socket client = server.accept()) {
                answer(client);
            } catch (IOException e) {
                // the server was stopped, or the client went away
            }
        }
    }

    private InputStream open(String path) throws IOException {
        if (path.contains("://")) {
            return UriFile.createFileByUri(activity, Uri.parse(path)).openInputStream();
        }
        return new FileInputStream(new File(path));
    }

    private void answer(Socket client) throws IOException {
        // ISO-8859-1 maps bytes one to one onto characters. Only the request line is read; headers
        // are ignored.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        final String request = reader.readLine();
        final String[] parts = request != null ? request.split(" ") : new String[0];
        // Only "GET target" is served; any other method, or a missing target, gets a 404.
        final String[] file = parts.length >= 2 && "GET".equals(parts[0]) ? get(parts[1]) : null;
        final OutputStream out = client.getOutputStream();
        InputStream in = null;
        try {
            in = file != null ? open(file[0]) : null;
        } catch (IOException e) {
            in = null;
        }
        // An unknown target or a file that failed to open both give a 404 with an empty body.
        if (in == null) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return;
        }
        try {
            // No Content-Length is sent; with Connection: close the body ends when the socket
            // closes.
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + file[1] + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            // The file stream is closed even when the client goes away mid-transfer; that
            // IOException then reaches serve.
            in.close();
        }
    }
}
