// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this app.
// One running request: performs the transfer on a background thread, reports
// upload progress while writing the body in chunks, and delivers the callbacks on
// the main thread. cancel() stops the transfer; nothing is delivered after it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class HttpHandler<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int CHUNK = 8 * 1024;
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /** Made by HttpUtils.send, which then calls start. */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        this.method = method == null ? HttpRequest.HttpMethod.GET : method;
        this.url = url;
        this.params = params == null ? new RequestParams() : params;
        this.callBack = callBack;
    }

    public void start(Executor executor) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
    }

    /**
     * After cancel no callback runs at all, not even an onStart or onLoading already posted;
     * xUtils's RequestCallBack also has an onCancelled callback, which has no counterpart in this
     * stub.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private void perform() {
        try {
            final String body = transfer();
            deliver(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    // The result is always the response text as a String, whatever T is; in xUtils
                    // a download request's handler delivers the saved File instead.
                    callBack.onSuccess(new ResponseInfo<T>((T) body));
                }
            });
        } catch (final HttpException e) {
            fail(e);
        } catch (final IOException e) {
            fail(new HttpException(String.valueOf(e.getMessage()), e));
        } catch (final RuntimeException e) {
            fail(new HttpException(String.valueOf(e.getMessage()), e));
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void fail(final HttpException e) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private String transfer() throws IOException, HttpException {
        boolean hasBody = method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT;
        String target = url;
        if (!hasBody && !params.bodyParams.isEmpty()) {
            target += (target.indexOf('?') < 0 ? "?" : "&") + formEncode(params.bodyParams);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        connection = c;
        if (cancelled) {
            throw new IOException("cancelled");
        }
        c.setConnectTimeout(15000);
        c.setReadTimeout(60000);
        c.setRequestMethod(method.name());
        for (String[] h : params.headers) {
            c.addRequestProperty(h[0], h[1]);
        }
        if (hasBody) {
            writeBody(c);
        }
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        String text = in == null ? "" : readAll(in);
        // Any status of 300 or more fails, with the code only in the message text; xUtils's
        // HttpException also carries the status as getExceptionCode(), which this stub's exception
        // lacks.
        if (code >= 300) {
            throw new HttpException(code + " " + c.getResponseMessage() + (text.length() > 0 ? ": " + text : ""));
        }
        return text;
    }

    private void writeBody(HttpURLConnection c) throws IOException {
        // parts: byte[] for in-memory pieces, RequestParams.FilePart for files
        List<Object> parts = new ArrayList<Object>();
        if (params.fileParams.isEmpty()) {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            parts.add(formEncode(params.bodyParams).getBytes("UTF-8"));
        } else {
            String boundary = "----StandInBoundary" + Long.toHexString(System.nanoTime());
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (String[] p : params.bodyParams) {
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + (p[1] == null ? "" : p[1]) + "\r\n").getBytes("UTF-8"));
            }
            for (RequestParams.FilePart f : params.fileParams) {
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.name
                        + "\"; filename=\"" + f.file.getName() + "\"\r\nContent-Type: " + f.mimeType
                        + "\r\nContent-Transfer-Encoding: binary\r\n\r\n").getBytes("UTF-8"));
                parts.add(f);
                parts.add("\r\n".getBytes("UTF-8"));
            }
            parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        long total = 0;
        for (Object part : parts) {
            total += part instanceof byte[] ? ((byte[]) part).length : ((RequestParams.FilePart) part).file.length();
        }
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(total);
        OutputStream out = c.getOutputStream();
        long written = 0;
        long lastReport = 0;
        byte[] buffer = new byte[CHUNK];
        try {
            for (Object part : parts) {
                InputStream in = part instanceof byte[]
                        ? new ByteArrayInputStream((byte[]) part)
                        : new FileInputStream(((RequestParams.FilePart) part).file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, n);
                        written += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS && written < total) {
                            lastReport = now;
                            progress(total, written);
                        }
                    }
                } finally {
                    in.close();
                }
            }
            out.flush();
        } finally {
            out.close();
        }
        progress(total, total);
    }

    private void progress(final long total, final long current) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // Only upload progress is reported, so isUploading is always true here; xUtils
                // also calls onLoading with isUploading false while it reads a response.
                callBack.onLoading(total, current, true);
            }
        });
    }

    private void deliver(final Runnable r) {
        if (callBack == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }

    private static String formEncode(List<String[]> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
