/*
 * Wraps HttpURLConnection for the app's JSON API and for file downloads. get and post both go
 * through call, which encodes the name/value pairs with encodeForm, appends them to the URL for
 * GET or writes them as the body for POST, requires HTTP 200, and hands the UTF-8 text to
 * parseEnvelope. parseEnvelope turns a non-zero code into ServerException and converts data with
 * the one shared Gson. The base URL is the override from setBaseUrl or, failing that, the resource
 * read through the context saved by init. So init must run before any relative call unless an
 * override is set; both statics are volatile and may be read from any thread.
 */
package com.pelverix.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.pelverix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's link to its book server. The base URL is the setting R.string.server_base_url; every API
 * call answers the envelope {"code":0,"msg":"","data":...}, and a non-zero code is a ServerException.
 * The application calls init(Context) once at start.
 */
public class HttpService {

    /** Codes the server answers for a refused call (besides 400 bad parameter, 401 bad login, 404 not found). */
    public static final int CODE_REPEAT_SIGN = 1001;
    public static final int CODE_REPEAT_BIND_TEL_GOLD = 1002;

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;
    private static final Gson gson = new Gson();

    private static volatile Context appContext;
    private static volatile String baseUrlOverride;

    public static void init(Context context) {
        // The application context is kept so the static field does not hold an Activity; a context
        // that has none is kept as given.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Points the calls at another server; null returns to the setting. */
    public static void setBaseUrl(String baseUrl) {
        baseUrlOverride = baseUrl;
    }

    public static String getBaseUrl() {
        // Read once into a local so a concurrent setBaseUrl cannot change the value between the
        // null check and its use.
        String url = baseUrlOverride;
        if (url == null) {
            Context context = appContext;
            if (context == null) {
                throw new IllegalStateException("HttpService.init(Context) has not been called");
            }
            url = context.getString(R.string.server_base_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** A server path ("img/cover/b1.png") made absolute against the base URL; absolute URLs and empty values stay. */
    public static String getAbsoluteUrl(String path) {
        if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** GET path?name=value&... and the envelope's data as type (null type: data ignored). */
    public static <T> T get(String path, Type type, Object... nameValues) throws IOException {
        return call("GET", path, type, nameValues);
    }

    /** POST of the form name=value&... to path, and the envelope's data as type. */
    public static <T> T post(String path, Type type, Object... nameValues) throws IOException {
        return call("POST", path, type, nameValues);
    }

    private static <T> T call(String method, String path, Type type, Object[] nameValues) throws IOException {
        String form = encodeForm(nameValues);
        String url = getAbsoluteUrl(path);
        // A GET carries the form in the query, joined with & when the path already has one:
        // "list?page=1" plus "size=20" gives "list?page=1&size=20".
        if ("GET".equals(method) && form.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            // Only POST sends a body; the form goes as UTF-8 bytes to match the declared charset,
            // and the stream is closed before the status is read, so the body is complete.
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // Any status but 200, including 201 or 204, ends as an IOException naming the status
            // and URL; the body of such an answer is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                return parseEnvelope(readText(in), type);
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs even when parsing throws, after the inner finally has closed the
            // input stream.
            conn.disconnect();
        }
    }

    /**
     * The body is first read as an Envelope with data left as raw JSON, so the code can be checked
     * before data is converted to the caller's type.
     */
    private static <T> T parseEnvelope(String body, Type type) throws IOException {
        Envelope envelope;
        try {
            envelope = gson.fromJson(body, Envelope.class);
        } catch (JsonParseException e) {
            throw new IOException("Unreadable answer from the server", e);
        }
        // An empty body makes fromJson return null, and JSON without a code leaves code null; both
        // are errors here rather than a silent success.
        if (envelope == null || envelope.code == null) {
            throw new IOException("The server's answer has no code");
        }
        // ServerException extends IOException, so callers that catch IOException also catch
        // refusals and must test instanceof to read getCode().
        if (envelope.code != 0) {
            throw new ServerException(envelope.code, envelope.msg);
        }
        // A null type, a missing data field and a JSON null all give null, so callers of get and
        // post must accept null even when the call succeeded.
        if (type == null || envelope.data == null || envelope.data.isJsonNull()) {
            return null;
        }
        try {
            return gson.fromJson(envelope.data, type);
        } catch (JsonParseException e) {
            throw new IOException("Unexpected data from the server", e);
        }
    }

    /** name1, value1, name2, value2...: null values are left out; values other than text, numbers and booleans go as JSON. */
    private static String encodeForm(Object[] nameValues) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        // Pairs are read two at a time; an odd trailing name with no value is skipped because the
        // loop needs i + 1 in range.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            Object value = nameValues[i + 1];
            if (value == null) {
                continue;
            }
            // Text, numbers and booleans go as their toString; anything else, such as a list of
            // records, is sent as its JSON text, for example "[{...},{...}]", before URL-encoding.
            String text = value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                    ? String.valueOf(value) : gson.toJson(value);
            if (form.length() > 0) {
                form.append('&');
            }
            // Name and value are both URL-encoded as UTF-8, so a space becomes + and an & inside a
            // value becomes %26.
            form.append(URLEncoder.encode(String.valueOf(nameValues[i]), "UTF-8")).append('=')
                    .append(URLEncoder.encode(text, "UTF-8"));
        }
        return form.toString();
    }

    /**
     * The whole body is buffered in memory and decoded as UTF-8, whatever charset the answer
     * declares.
     */
    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static class Envelope {
        /**
         * An Integer rather than an int, so an answer without a code reads as null instead of 0.
         */
        Integer code;
        String msg;
        JsonElement data;
    }

    /** The server refused the call: getCode() tells why (see the CODE_ constants). */
    public static class ServerException extends IOException {
        private final int code;

        public ServerException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Downloads url into file, through a part file first, so a broken download leaves no file behind. */
    public static void download(String url, File file) throws IOException {
        // The part file sits beside the target, as "book.epub.part". It is written and closed by
        // the try-with-resources before renameTo, and the finally deletes whatever part remains
        // after an exception or a failed rename.
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A non-200 status throws before the part file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            if (!part.renameTo(file)) throw new IOException("cannot save " + file);
        } finally {
            conn.disconnect();
            part.delete();
        }
    }
}
