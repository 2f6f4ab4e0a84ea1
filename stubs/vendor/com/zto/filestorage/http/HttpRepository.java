// Stand-in for the ZTO file-storage SDK class com.zto.filestorage.http.HttpRepository. It really
// uploads: an OkHttp multipart POST to <host>/filestorage/upload with the form fields "file",
// "appId" and "returnServerFileName" and the header "token" (the request's token if none is
// given); host http://file-storage-test.example for TEST, https://file-storage.example for
// PRODUCTION. The JSON answer {"result":{"fileName":..}} is parsed with Gson. Callbacks run on the
// main thread; a non-2xx answer, an answer without a result or an IO error gives onFailure.
package com.zto.filestorage.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zto.filestorage.model.GenericResponse;
import com.zto.filestorage.model.UploadRequest;
import com.zto.filestorage.model.UploadResult;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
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

public class HttpRepository {

    public enum Environment {
        TEST("http://file-storage-test.example"),
        PRODUCTION("https://file-storage.example");

        final String host;

        Environment(String host) {
            this.host = host;
        }
    }

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final Type RESPONSE_TYPE = new TypeToken<GenericResponse<UploadResult>>() {
    }.getType();

    private static HttpRepository instance;
    private static Environment environment = Environment.PRODUCTION;
    private static OkHttpClient client = new OkHttpClient.Builder().build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private HttpRepository() {
    }

    public static synchronized HttpRepository getInstance() {
        if (instance == null) {
            instance = new HttpRepository();
        }
        return instance;
    }

    public static void bindEnvironment(Environment env) {
        environment = env;
    }

    /**
     * @param connectSeconds connect timeout
     * @param readSeconds    read timeout
     * @param writeSeconds   write timeout
     */
    public static void setHttpTimeout(int connectSeconds, int readSeconds, int writeSeconds) {
        client = client.newBuilder()
                .connectTimeout(connectSeconds, TimeUnit.SECONDS)
                .readTimeout(readSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeSeconds, TimeUnit.SECONDS)
                .build();
    }

    public void uploadFile(String token, String appId, UploadRequest request,
                           final FileUploadCallback<GenericResponse<UploadResult>> callback) {
        RequestBody fileBody = new ProgressBody(RequestBody.create(OCTET_STREAM, request.file), callback);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", request.file.getName(), fileBody)
                .addFormDataPart("appId", appId == null ? "" : appId)
                .addFormDataPart("returnServerFileName", String.valueOf(request.returnServerFileName))
                .build();
        Request httpRequest = new Request.Builder()
                .url(environment.host + "/filestorage/upload")
                .header("token", token != null ? token : (request.token != null ? request.token : ""))
                .post(body)
                .build();
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        throw new IOException("upload failed: HTTP " + response.code() + " " + text);
                    }
                    GenericResponse<UploadResult> result = gson.fromJson(text, RESPONSE_TYPE);
                    if (result == null || result.result == null) {
                        throw new IOException("upload failed: no result in " + text);
                    }
                    mainHandler.post(() -> callback.onSuccess(result));
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onFailure(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Reports the bytes of the file written to the request
     */
    private class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final FileUploadCallback<?> callback;

        ProgressBody(RequestBody delegate, FileUploadCallback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long now = written;
                    mainHandler.post(() -> callback.onProgressChange(now, total));
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
