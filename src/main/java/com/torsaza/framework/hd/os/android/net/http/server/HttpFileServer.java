package com.torsaza.framework.hd.os.android.net.http.server;

import android.content.Context;
import android.util.Log;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.KJFileFactory;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * The WiFi transfer server of WIFIPage: a small HTTP server on the given port. GET / gives an
 * upload form; POST /upload (multipart/form-data, as the form sends it) saves each uploaded book
 * file (a format the reader opens) into the shelf folder of the app folder {@code root} on the SD
 * card (StorageService.getBookShelfDir() for "/TorsaZa") and puts it on the shelf (read history).
 */
public class HttpFileServer {
    private final Context context;
    private final int port;
    private final String root;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public HttpFileServer(Context context, int port, String root) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.port = port;
        this.root = root;
    }

    public String getUploadDir() {
        return StorageService.getSDCardDir(root) + "/BookShelf";
    }

    public synchronized boolean isRunning() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        try {
            final ServerSocket socket = new ServerSocket();
            try {
                // a restart right after stop() may find the port in TIME_WAIT
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(port));
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            serverSocket = socket;
            acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!socket.isClosed()) {
                        try {
                            final Socket client = socket.accept();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    handle(client);
                                }
                            }).start();
                        } catch (IOException e) {
                            // closed by stop()
                        }
                    }
                }
            }, "HttpFileServer");
            acceptThread.start();
        } catch (IOException e) {
            serverSocket = null;
        }
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
            serverSocket = null;
        }
    }

    private void handle(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String head = readHead(in);
            if (head == null) {
                return;
            }
            String[] lines = head.split("\r\n");
            String[] request = lines[0].split(" ");
            String method = request[0];
            String path = request.length > 1 ? request[1] : "/";
            int length = 0;
            String contentType = "";
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String name = lines[i].substring(0, colon).trim().toLowerCase();
                String value = lines[i].substring(colon + 1).trim();
                if (name.equals("content-length")) {
                    length = Integer.parseInt(value);
                } else if (name.equals("content-type")) {
                    contentType = value;
                }
            }
            if ("GET".equals(method)) {
                reply(out, 200, uploadPage(null));
            } else if ("POST".equals(method) && path.startsWith("/upload")) {
                byte[] body = readBody(in, length);
                int saved = saveUploads(contentType, body);
                if (saved > 0) {
                    reply(out, 200, uploadPage("已上传 " + saved + " 个文件"));
                } else {
                    reply(out, 400, uploadPage("没有可导入的图书文件"));
                }
            } else {
                reply(out, 404, uploadPage(null));
            }
        } catch (Exception e) {
            Log.w("HttpFileServer", "request failed", e);
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }

    // request line and headers, up to the empty line
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c, state = 0;
        while ((c = in.read()) != -1) {
            buf.write(c);
            state = (c == '\r' && (state == 0 || state == 2)) ? state + 1
                    : (c == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
            if (state == 4) {
                return new String(buf.toByteArray(), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readBody(InputStream in, int length) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int read = 0;
        while (read < length) {
            int n = in.read(buf, 0, Math.min(buf.length, length - read));
            if (n < 0) {
                break;
            }
            body.write(buf, 0, n);
            read += n;
        }
        return body.toByteArray();
    }

    // saves the file parts of a multipart body; returns how many books were saved
    private int saveUploads(String contentType, byte[] body) throws IOException {
        int b = contentType.indexOf("boundary=");
        if (b == -1) {
            return 0;
        }
        String boundaryValue = contentType.substring(b + 9).trim();
        if (boundaryValue.startsWith("\"")) {
            boundaryValue = boundaryValue.substring(1, boundaryValue.length() - 1);
        }
        byte[] boundary = ("--" + boundaryValue).getBytes("ISO-8859-1");
        int saved = 0;
        int pos = indexOf(body, boundary, 0);
        while (pos != -1) {
            int partStart = pos + boundary.length + 2; // boundary line ends with \r\n
            int next = indexOf(body, boundary, partStart);
            if (next == -1) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
            if (headEnd != -1 && headEnd < next) {
                String partHead = new String(body, partStart, headEnd - partStart, "UTF-8");
                String fileName = fileNameOf(partHead);
                int dataStart = headEnd + 4;
                int dataEnd = next - 2; // the part ends with \r\n before the boundary
                if (fileName != null && dataEnd >= dataStart && saveBook(fileName, body, dataStart, dataEnd - dataStart)) {
                    saved++;
                }
            }
            pos = next;
        }
        return saved;
    }

    private static String fileNameOf(String partHead) {
        int i = partHead.indexOf("filename=\"");
        if (i == -1) {
            return null;
        }
        int end = partHead.indexOf('"', i + 10);
        String name = partHead.substring(i + 10, end);
        // browsers may send a full path: keep the last part
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return name.length() > 0 ? name : null;
    }

    private boolean saveBook(String fileName, byte[] data, int offset, int count) throws IOException {
        int dot = fileName.lastIndexOf('.');
        if (dot == -1 || !KJFileFactory.isKJFile(fileName.substring(dot + 1).toUpperCase())) {
            return false;
        }
        File dir = new File(getUploadDir());
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data, offset, count);
        } finally {
            out.close();
        }
        addToShelf(file.getAbsolutePath());
        return true;
    }

    // as ImportBook2Activity imports a book: first in the read history, which the shelf shows
    private synchronized void addToShelf(String path) {
        if (ApplicationInfo.history == null) {
            ApplicationInfo.loadHistory(context);
        }
        ReadHistory history = ApplicationInfo.history;
        StorageService storage = StorageService.instance();
        if (history == null || storage == null) {
            return;
        }
        BookUrl book = new BookUrl(path);
        BookUrl found = history.find(book);
        List<BookUrl> removed = history.add(found != null ? found : book, true);
        storage.deleteReadHistory(removed);
        storage.saveReadHistory(history);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String uploadPage(String message) {
        return "<html><head><meta charset=\"utf-8\"><title>WiFi传书</title></head><body>"
                + (message != null ? "<p>" + message + "</p>" : "")
                + "<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
                + "<input type=\"file\" name=\"file\" multiple><input type=\"submit\" value=\"上传\"></form>"
                + "</body></html>";
    }

    private static void reply(OutputStream out, int code, String html) throws IOException {
        byte[] body = html.getBytes("UTF-8");
        String status = code == 200 ? "OK" : code == 400 ? "Bad Request" : "Not Found";
        String head = "HTTP/1.1 " + code + " " + status + "\r\nContent-Type: text/html; charset=utf-8\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }
}
