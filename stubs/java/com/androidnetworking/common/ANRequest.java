// A small working replacement of the Fast Android Networking library (com.androidnetworking), written from the app's calls; OkHttp does the requests.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** One POST request: sent on OkHttp's threads, answered on the main thread. */
public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final Object tag;
    private final RequestBody body;
    private UploadProgressListener progressListener;

    ANRequest(String url, Object tag, RequestBody body) {
        this.url = url;
        this.tag = tag;
        this.body = body;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener l) {
        send(JSONObject::new, r -> l.onResponse((JSONObject) r), l::onError);
    }

    public void getAsJSONArray(final JSONArrayRequestListener l) {
        send(JSONArray::new, r -> l.onResponse((JSONArray) r), l::onError);
    }

    public void getAsString(final StringRequestListener l) {
        send(s -> s, r -> l.onResponse((String) r), l::onError);
    }

    private interface Parser { Object parse(String s) throws JSONException; }

    private interface Sink<T> { void take(T t); }

    private void send(final Parser parser, final Sink<Object> ok, final Sink<ANError> fail) {
        RequestBody b = progressListener == null ? body : counting(body);
        // The tag only goes onto the OkHttp request, and this stub has no way to cancel by it,
        // unlike the library, whose AndroidNetworking.cancel(tag) stops the requests that carry
        // that tag.
        CLIENT.newCall(new Request.Builder().url(url).tag(tag).post(b).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final ANError error = new ANError(e, "connectionError");
                MAIN.post(() -> fail.take(error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                Object result = null;
                ANError error = null;
                if (!response.isSuccessful()) {
                    error = new ANError(response, text);
                } else {
                    try {
                        result = parser.parse(text);
                    } catch (JSONException e) {
                        error = new ANError(e, "parseError");
                    }
                }
                final Object r = result;
                final ANError err = error;
                MAIN.post(() -> {
                    if (err != null) fail.take(err);
                    else ok.take(r);
                });
            }
        });
    }

    /** Wraps the body so that each written chunk reports the bytes sent so far. */
    private RequestBody counting(final RequestBody b) {
        final UploadProgressListener l = progressListener;
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return b.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return b.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    long sent;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        sent += count;
                        final long now = sent;
                        MAIN.post(() -> l.onProgress(now, total));
                    }
                });
                b.writeTo(counted);
                counted.flush();
            }
        };
    }

    /** A form-encoded POST. */
    public static class PostRequestBuilder {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();
        private Object tag;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** OkHttp runs calls in arrival order, so the priority is not used. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, tag, form.build());
        }
    }

    /** A multipart/form-data POST with fields and files. */
    public static class MultiPartBuilder {
        private final String url;
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private Object tag;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parts.addFormDataPart(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(Map<String, File> files) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                File f = e.getValue();
                String type = URLConnection.guessContentTypeFromName(f.getName());
                parts.addFormDataPart(e.getKey(), f.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), f));
            }
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** OkHttp runs calls in arrival order, so the priority is not used. */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, tag, parts.build());
        }
    }
}
