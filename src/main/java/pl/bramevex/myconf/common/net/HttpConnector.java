/*
 * Static helpers for the app's HTTP traffic over OkHttp: plain GETs, posts of bytes or JSON, and
 * failover across a list of base hosts. In failover, each method appends the same path to each
 * host in order until one answers well or the last host has been tried. Every OkHttp method builds
 * its own client with a 5 second connect and 15 second read timeout, adds the User-Agent from
 * buildUserAgent and runs the call synchronously, so callers must stay off the main thread. Most
 * failures are logged and turned into null or false. verifySignature checks server text against an
 * RSA key bundled in the app's assets.
 */
package pl.bramevex.myconf.common.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.sync.Base64Utils;
import pl.bramevex.pncwa2021.R;

public class HttpConnector {

    /**
     * Receives download progress as a whole percentage; in this class only downloadToStream calls
     * it, on the downloading thread, at most about once a second.
     */
    public interface ProgressListener {

        void onProgress(int progress);
    }

    /**
     * Body type for postBytes.
     */
    private static final MediaType mediaTypeOctetStream = MediaType.get("application/octet-stream; charset=utf-8");

    /**
     * Body type for the JSON sent by postToHosts.
     */
    private static final MediaType mediaTypeJson = MediaType.get("application/json; charset=utf-8");

    /**
     * Sends a plain GET through HttpURLConnection and gives true only for status 200; any other
     * status or any exception gives false.
     */
    private static boolean isReachable(String url) {

        boolean exists = false;

        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                exists = true;

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return exists;

    }

    private static PublicKey loadPublicKey(Context context) throws IOException, NoSuchAlgorithmException,
            InvalidKeySpecException {

        // The asset is read whole and handed to X509EncodedKeySpec, so its bytes must be a
        // DER-encoded RSA public key in SubjectPublicKeyInfo form; a missing asset throws
        // IOException to the caller.
        InputStream inputStream = context.getAssets().open("pu_key.der.zip");

        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int read;

        while ((read = inputStream.read(buffer)) != -1) {
            if (read > 0) {
                outputStream.write(buffer, 0, read);
                buffer = new byte[1024];
            }
        }

        byte[] encodedKey = outputStream.toByteArray();
        inputStream.close();

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Example: with device "x", model "x" and product "y" the result is c4me_and/<version>
     * (Android <release>; x y), because a model or product equal to the device name is dropped.
     */
    private static String buildUserAgent() {

        StringBuilder sb = new StringBuilder();

        String myvers = "2.9.9.8";
        String release = Build.VERSION.RELEASE;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        if (device.equals(model)) {
            model = null;
        }
        if (device.equals(product)) {
            product = null;
        }

        sb.append("c4me_and").append('/');
        sb.append(myvers);
        sb.append(" (");
        sb.append("Android");
        sb.append(" ");
        sb.append(release);
        sb.append(";");
        sb.append(" ");
        sb.append(device);
        if (model != null) {
            sb.append(" ");
            sb.append(model);
        }
        if (product != null) {
            sb.append(" ");
            sb.append(product);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * True only when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    }

    public static void openUrl(Context context, String url){

        try{

            String appendedUrl = url;
            if(!url.startsWith("http://") && !url.startsWith("https://"))
                appendedUrl = "http://" + url;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appendedUrl));
            // NEW_TASK lets the activity start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }catch(Exception e){
            // Any failure, such as no app able to handle the URI, becomes a short toast instead of
            // an exception.
            Toast.makeText(context, context.getString(R.string.unsupported_url_fromat), Toast.LENGTH_SHORT).show();
        }

    }

     /**
      * Returns the body of the first successful response, or of the last host's response whatever
      * its status; null when nothing was read. For hosts {a, b}: a answers 500, so b is tried, and
      * b's body is returned even if it is also 500.
      */
     public static String getStringFromHostsWithHeaders(String path, String[] hosts, Map<String, String> headers){

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

        String result = null;

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.addHeader("User-Agent", buildUserAgent());

        // The map is sent as URL-encoded form fields in a POST body, not as HTTP headers; with a
        // null or empty map the request stays a GET.
        if(headers!=null&&headers.size()>0) {
            FormBody.Builder headerBuilder = new FormBody.Builder();

            for(Map.Entry<String, String> header : headers.entrySet())
                headerBuilder.add(header.getKey(), header.getValue());
            requestBuilder.post(headerBuilder.build());
        }

        boolean cont = true;
        int nextHost = 0;

        while(cont&&hosts.length>nextHost){

            String url = hosts[nextHost++]+path;
            try{
                // A host that makes a malformed URL is logged and skipped.
                requestBuilder.url(url);
            } catch (IllegalArgumentException e) {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with sendPost");
                continue;
            }

            try {
                Response response = client.newCall(requestBuilder.build()).execute();
                // nextHost was already advanced, so equality with the length means this was the
                // last host, whose body is taken even on an error status.
                if (response.isSuccessful() || nextHost == hosts.length) {
                    result = response.body().string();
                    cont = false;
                }

            } catch (Exception e) {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with sendPost method");
            }

        }

        return result;

    }

    /**
     * Returns the OkHttp response, or null on I/O error or invalid URL; the caller owns the
     * response and must close it or read its body to free the connection.
     */
    public static Response postBytes(String url, Headers headers, byte[] content){

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

        Request.Builder requestBuilder = new Request.Builder();

        // Caller headers go first because headers() replaces everything set earlier; User-Agent
        // and chunked Transfer-Encoding are added on top.
        if(headers!=null&&headers.size()>0)
            requestBuilder.headers(headers);
        requestBuilder.addHeader("User-Agent", buildUserAgent());
        requestBuilder.addHeader("Transfer-Encoding", "chunked");

        requestBuilder.post(RequestBody.create(mediaTypeOctetStream, content));

        try{
            requestBuilder.url(url);
            return client.newCall(requestBuilder.build()).execute();
        } catch (IOException e) {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something wrong happend in sendPost method");
        } catch (IllegalArgumentException e) {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Wrong URL passed to sendPost method: "+url);
        }

        return null;

    }

    /**
     * Stops at the first successful response or at the last host and returns the last response
     * received. If a later attempt throws, an earlier unsuccessful response is still returned;
     * null only when no host answered.
     */
    public static Response postToHosts(String path, String[] hosts, Headers headers, String json){

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

        Request.Builder requestBuilder = new Request.Builder();
        if(headers!=null&&headers.size()>0)
            requestBuilder.headers(headers);
        requestBuilder.addHeader("User-Agent", buildUserAgent());

        requestBuilder.post(RequestBody.create(mediaTypeJson,json));

        boolean cont = true;
        int nextHost = 0;

        Response response = null;
        while(cont&&hosts.length>nextHost){
            String url = hosts[nextHost++]+path;
            try{
                requestBuilder.url(url);
                response = client.newCall(requestBuilder.build()).execute();

                if (response.isSuccessful() || nextHost == hosts.length)
                    cont = false;

            } catch (IOException e) {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something wrong happend in sendPost method");
            } catch (IllegalArgumentException e) {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Wrong URL passed to sendPost method: "+url);
            }

        }
        return response;
    }

    /**
     * Probes each host plus path with isReachable and returns the first URL answering 200, or the
     * last host's URL when none does. hosts needs at least one entry; the loop always ends at the
     * break. Example: for {a, b, c} where only b answers 200, b plus path is returned.
     */
    public static String findWorkingHost(String path, String[] hosts) {

        boolean received = false;
        int i = 0;

        while (!received || i < hosts.length) {
            received = isReachable(hosts[i] + path);
            if (received || i == hosts.length - 1)
                break;
            i++;
        }

        return hosts[i] + path;

    }

    /**
     * Downloads from each host in turn into one in-memory buffer, stopping after a 200 or after
     * the last host; the returned stream holds the last attempt's bytes and is empty if that
     * attempt read nothing.
     */
    public static ByteArrayOutputStream downloadToStream(String path, String[] hosts, ProgressListener listener) {

        ByteArrayOutputStream copy = new ByteArrayOutputStream();

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

        boolean cont = true;
        int nextHost = 0;

        while(cont&&hosts.length>nextHost){

            String url = hosts[nextHost++]+path;
            // each host's answer starts a fresh copy, so a failed host's body is not kept
            copy.reset();

            InputStream inputStream = null;
            try {
                Request request = new Request.Builder()
                        .addHeader("User-Agent", buildUserAgent())
                        .url(url)
                        .build();
                Response response = client.newCall(request).execute();
                inputStream = response.body().byteStream();
                byte[] buffer = new byte[1024];
                int read;

                long contentLength = response.body().contentLength();

                long lastProgressUpdate = new Date().getTime();
                int lastProgress = 0;

                while ((read = inputStream.read(buffer)) != -1) {
                    if (read > 0) {
                        copy.write(buffer, 0, read);
                        buffer = new byte[1024];

                        // Reports only with a listener and a known length (-1 means unknown), and
                        // only once more than 1000 ms have passed; e.g. 512 of 2048 bytes gives
                        // (512/2048)*100 = 25, and a value equal to the last one sent is skipped.
                        if(listener!=null&&contentLength!=-1&&new Date().getTime()-lastProgressUpdate>1000) {
                            lastProgressUpdate = new Date().getTime();
                            // The float cast keeps the fraction; integer division would give 0
                            // until the download completes.
                            int current = (int)(((float)copy.size()/contentLength)*100);
                            if(lastProgress!=current) {
                                listener.onProgress(current);
                                lastProgress = current;
                            }
                        }
                    }
                }

                // A non-200 answer leaves cont true, so the next host is tried and the next pass
                // resets copy; from the last host any status ends the loop with its body kept.
                if(response.code()==HttpURLConnection.HTTP_OK || nextHost == hosts.length)
                    cont = false;

            } catch (IOException | IllegalArgumentException e) {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with tryToGetContentAsByteStream");
            }

            finally {

                if(inputStream!=null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with tryToGetContentAsByteStream");
                    }
                }

            }

        }

        return copy;

    }

    /**
     * Single GET with the given headers plus User-Agent, returning the body text whatever the
     * status, or null on I/O error or malformed URL.
     */
    public static String getStringWithHeaders(String path, Headers headers, ProgressListener listener) {

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

        try {
            Request request = new Request.Builder()
                    .headers(headers)
                    .addHeader("User-Agent", buildUserAgent())
                    .url(path)
                    .build();
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with tryToGetContentAsString");
        } catch (IllegalArgumentException e) {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Wrong url passed to method tryToGetContentAsString"+path);
        }

        return null;

    }

    /**
     * Like getStringWithHeaders without extra headers: body text of any status, or null on
     * failure.
     */
    public static String getString(String path, ProgressListener listener) {

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

        try {
            Request request = new Request.Builder()
                    .addHeader("User-Agent", buildUserAgent())
                    .url(path)
                    .build();
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with tryToGetContentAsString");
        } catch (IllegalArgumentException e) {
            AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Wrong url passed to method tryToGetContentAsString"+path);
        }

        return null;

    }

    /**
     * Success here needs status 200 and a non-empty body. result keeps the last body read, so an
     * error page from the last host is returned, and if the last host throws, the previous host's
     * body stays in result.
     */
    public static String getStringFromHosts(String path, String[] hosts, ProgressListener listener) {

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

        String result = null;

        boolean cont = true;
        int nextHost = 0;

        while(cont&&hosts.length>nextHost){

            String url = hosts[nextHost++]+path;


            Request request = new Request.Builder()
                    .addHeader("User-Agent", buildUserAgent())
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                result = response.body().string();
                if((response.code()==HttpURLConnection.HTTP_OK&&result!=null&&!result.isEmpty())||hosts.length==nextHost)
                    cont = false;
            } catch (IOException e) {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Something goes wrong with tryToGetContentAsString");
            } catch (IllegalArgumentException e) {
                AppLog.error("HttpConnector", e.getMessage() != null ? e.getMessage() : "Wrong url passed to method tryToGetContentAsString"+url);
            }

        }

        return result;

    }

    /**
     * Splits the text at its first ';' into a Base64 signature and the signed data, then checks
     * SHA1withRSA over the data's UTF-8 bytes with the bundled key. Example: "sig;a;b" gives
     * signature "sig" and data "a;b". Null, empty, no ';' or any exception all give false.
     */
    public static boolean verifySignature(Context context, String received) {

        String signature;
        String data;

        boolean verified = false;

        try {
            if (received != null && received.length() > 0) {

                // Expected format: <base64 signature>;<signed data>
                int separator = received.indexOf(';');
                if (separator != -1) {
                    signature = received.substring(0, separator);
                    data = received.substring(separator + 1);

                    RSAPublicKey publicKey = (RSAPublicKey) loadPublicKey(context);

                    Signature signatureEngine = Signature.getInstance("SHA1withRSA");
                    signatureEngine.initVerify(publicKey);
                    signatureEngine.update(data.getBytes("UTF-8"));

                    verified = signatureEngine.verify(Base64Utils.decode(signature, Base64.DEFAULT));

                    if (verified)
                        AppLog.debug(HttpConnector.class.getName(), "Server Verified [String]");

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return verified;

    }

}
