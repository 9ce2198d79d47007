package com.zennoza.pdfconverterpro.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the PDF converter's conversion backend (not reachable here): a JDK HttpsServer on a
 * free loopback port, with a self-signed certificate for 127.0.0.1 that keytool makes once per run
 * and that this JVM's HttpsURLConnection is set to trust. POST /convert (multipart uploadFile,
 * outFormat) and POST /download (form url, outFormat) build a file of the asked format from what
 * was sent (the uploaded bytes, or the page address: no outside host is fetched) and answer a
 * CConversionResult: percent 100, step "finished" (while unfinished: percent 50, step "convert"),
 * output.filename and output.url "//127.0.0.1:PORT/files/N", under which GET /files/N/FILENAME
 * serves the file. Formats: pdf (the text on a page), png/jpg/jpeg/bmp/gif (the bytes as grey
 * pixels), html, svg, rtf; any other format gets the text as it is.
 * {@link #start()} sets the system property pdfconverter.backend that PdfAppHelper reads.
 */
public class ConverterBackend {

    private static final String BACKEND_PROPERTY = "pdfconverter.backend";

    private static SSLContext sTls;

    private final HttpsServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final List<byte[]> mFiles = new CopyOnWriteArrayList<byte[]>();
    private final List<String> mFileNames = new CopyOnWriteArrayList<String>();
    private volatile boolean mFailing;
    private volatile boolean mUnfinished;
    private volatile CountDownLatch mHold = new CountDownLatch(0);

    private ConverterBackend() throws IOException {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        mServer.createContext("/convert", exchange -> convert(exchange, true));
        mServer.createContext("/download", exchange -> convert(exchange, false));
        mServer.createContext("/files/", this::serveFile);
        mServer.setExecutor(mExecutor);
        mServer.start();
        System.setProperty(BACKEND_PROPERTY, "https://127.0.0.1:" + port());
    }

    public static ConverterBackend start() throws IOException {
        return new ConverterBackend();
    }

    /** The certificate and key, made by keytool; HttpsURLConnection trusts the certificate from then on. */
    private static synchronized SSLContext tls() throws IOException {
        if (sTls == null) {
            File store = File.createTempFile("converter-backend", ".p12");
            store.delete();
            store.deleteOnExit();
            char[] password = "backend".toCharArray();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "backend", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=127.0.0.1",
                        "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", "backend", "-keypass", "backend").redirectErrorStream(true).start();
                String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool: " + output);
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, password);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, password);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
                sTls = tls;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return sTls;
    }

    private int port() {
        return mServer.getAddress().getPort();
    }

    /** While failing, conversions answer HTTP 500. */
    public void setFailing(boolean failing) {
        mFailing = failing;
    }

    /** While unfinished, conversions answer a result that is still converting. */
    public void setUnfinished(boolean unfinished) {
        mUnfinished = unfinished;
    }

    /** Conversions wait from hold() until release(). */
    public void hold() {
        mHold = new CountDownLatch(1);
    }

    public void release() {
        mHold.countDown();
    }

    public void stop() {
        release();
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void convert(HttpExchange exchange, boolean upload) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            mHold.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (mFailing) {
            answer(exchange, 500, "text/plain", "conversion failed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> fields = new HashMap<String, String>();
        String name;
        byte[] input;
        if (upload) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            input = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), fields);
            name = fields.getOrDefault("filename", "upload");
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String host = URI.create(fields.get("url").trim()).getHost();
            name = host != null ? host : "webpage";
            input = ("Web page " + fields.get("url")).getBytes(StandardCharsets.UTF_8);
        }
        String format = fields.get("outFormat").toLowerCase();
        int dot = name.lastIndexOf('.');
        String outName = (dot > 0 && upload ? name.substring(0, dot) : name) + "." + format;
        int id = store(build(input, format), outName);

        Map<String, Object> output = new HashMap<String, Object>();
        output.put("filename", outName);
        output.put("url", "//127.0.0.1:" + port() + "/files/" + id);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("percent", mUnfinished ? 50 : 100);
        result.put("step", mUnfinished ? "convert" : "finished");
        result.put("output", output);
        answer(exchange, 200, "application/json", new Gson().toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized int store(byte[] file, String name) {
        mFiles.add(file);
        mFileNames.add(name);
        return mFiles.size() - 1;
    }

    /** Fills fields with the text parts (and "filename"), returns the bytes of uploadFile. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = new byte[0];
        for (String part : all.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String partName = headerValue(headers, "name");
            if ("uploadFile".equals(partName)) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
                fields.put("filename", new String(headerValue(headers, "filename")
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (partName != null) {
                fields.put(partName, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] build(byte[] input, String format) throws IOException {
        String text = new String(input, StandardCharsets.UTF_8);
        switch (format) {
            case "pdf":
                return pdf(text);
            case "png": case "jpg": case "jpeg": case "bmp": case "gif":
                int width = 64;
                int height = Math.max(1, (input.length + width - 1) / width);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < input.length; i++) {
                    int grey = input[i] & 0xff;
                    image.setRGB(i % width, i / width, grey << 16 | grey << 8 | grey);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, format.equals("jpg") ? "jpeg" : format, out);
                return out.toByteArray();
            case "html":
                return ("<html><body><pre>" + escapeXml(text) + "</pre></body></html>").getBytes(StandardCharsets.UTF_8);
            case "svg":
                return ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"600\" height=\"40\"><text x=\"10\" y=\"25\">"
                        + escapeXml(text) + "</text></svg>").getBytes(StandardCharsets.UTF_8);
            case "rtf":
                return ("{\\rtf1\\ansi " + text.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}")
                        .replace("\n", "\\par\n") + "}").getBytes(StandardCharsets.UTF_8);
            default:
                return input;
        }
    }

    /** A one-page PDF showing the printable text, line by line. */
    private static byte[] pdf(String text) {
        StringBuilder content = new StringBuilder("BT /F1 11 Tf 14 TL 50 760 Td\n");
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < Math.min(lines.length, 50); i++) {
            String line = lines[i].replaceAll("[^\\x20-\\x7e]", "?")
                    .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            content.append('(').append(line).append(") Tj T*\n");
        }
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefAt = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xrefAt).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 4);
        int id = path.length == 4 && path[2].matches("\\d+") ? Integer.parseInt(path[2]) : -1;
        if (id < 0 || id >= mFiles.size() || !mFileNames.get(id).equals(path[3])) {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 200, "application/octet-stream", mFiles.get(id));
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
