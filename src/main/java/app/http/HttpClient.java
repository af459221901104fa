/*
 * Performs one HTTP GET or form POST at a time and keeps the outcome in instance fields, which the
 * getters read after the call. get and post each first clear the previous response. They then open
 * an HttpURLConnection with 30-second timeouts and redirects off, send the request, and fill in
 * the code, message, headers, body and date. Exceptions are logged and swallowed, so callers learn
 * of a failure only through these fields. One instance holds one response, so concurrent calls on
 * it overwrite each other's results.
 */
package app.http;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import util.SafeLog;

public class HttpClient {
    private static final String TAG = "HttpClient";
    private static boolean verifySsl = true;

    /**
     * Connection of the latest request; get and post replace it and disconnect it in their finally
     * blocks.
     */
    private HttpURLConnection connection = null;
    private int responseCode = 0;
    private String responseMessage = "";
    private HeaderMap responseHeaders = new HeaderMap();
    /**
     * Server Date header in seconds since the epoch, or 0 when the response had none.
     */
    private long responseDate = 0;
    private String responseBody;

    /**
     * Copies the stream in chunks until read returns -1, then decodes all bytes at once with the
     * platform default charset. A null stream, which getErrorStream can return, throws
     * NullPointerException. get and post catch that and leave the body empty, although the code
     * and headers are already set.
     */
    private String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedInputStream buffer = new BufferedInputStream(in);
        byte[] bb = new byte[8096];
        int len;
        while ((len = buffer.read(bb)) >= 0) {
            out.write(bb, 0, len);
        }
        String responseBody = out.toString();
        buffer.close();
        out.close();
        SafeLog.debug(TAG, "responseBody: " + responseBody);

        return responseBody;
    }

    /**
     * Each value list is flattened with List.toString, so Content-Type reads as "[text/html]" with
     * brackets. HttpURLConnection also reports the status line under a null key, which HashMap
     * accepts.
     */
    private HeaderMap readHeaders(HttpURLConnection conn){
        Map<String, List<String>> map = conn.getHeaderFields();
        Iterator<String> it = map.keySet().iterator();
        HeaderMap result = new HeaderMap();
        while (it.hasNext()){
            String key = it.next();
            result.put(key, map.get(key).toString());
        }
        SafeLog.debug(TAG, "responseHeaders: " + result);
        return result;
    }

    private static void trustAllCertificates(HttpsURLConnection conn) throws KeyManagementException, NoSuchAlgorithmException{


        TrustManager trustManager = new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        };

        // setup SSLSocketFactory
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustManager}, new SecureRandom());

        conn.setSSLSocketFactory(context.getSocketFactory());


        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return true;
            }

        });
    }

    private void clearResponse() {
        responseCode = 0;
        responseMessage = "";
        responseBody = "";
        responseHeaders = new HeaderMap();
    }

    public HttpClient() {
        responseCode = 0;
        responseMessage= "";
        responseBody = "";
        responseHeaders = new HeaderMap();
    }

    public String getResponseBody(){
        return responseBody;
    }

    public long getResponseDate(){
        return responseDate;
    }

    public HeaderMap getResponseHeaders(){
        return responseHeaders;
    }
    public int getResponseCode(){
        return responseCode;
    }

    public String getResponseMessage(){
        return responseMessage;
    }

    /**
     * query and header may each be null. The query string is added after a '?', so url must not
     * already contain one. Example: {a=1, b=2} turns url into url?a=1&b=2 in HashMap order, while
     * an empty or blank query leaves url unchanged.
     */
    public void get(String url, QueryMap query, HeaderMap header){
        InputStream responseStream;
        if (query != null){
            String queryString = query.toQueryString();
            url += (queryString.trim().length() == 0 ? "" : ("?" + queryString));
        }

        SafeLog.debug(TAG, "URL: " + url);
        // A request that fails reads as no response (code 0), not as the one before it.
        clearResponse();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // Redirects come back to the caller as 3xx codes instead of being followed.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (header != null){
                for (String key : header.keySet()){
                    String val = header.get(key);
                    connection.setRequestProperty(key, val);
                    SafeLog.debug(TAG, key + ": " + val);
                }
            }
            if (url.startsWith("https") && !verifySsl){
                SafeLog.debug(TAG, "HTTPS ignore SSL Certification");
                trustAllCertificates((HttpsURLConnection) connection);
            }
            connection.connect();
            try {
                // getInputStream throws for error statuses such as 404; the error stream then
                // supplies that response's body.
                responseStream = connection.getInputStream();
            } catch(IOException e){
                SafeLog.debug(TAG, e.getMessage());
                responseStream = connection.getErrorStream();
            }
            responseMessage = connection.getResponseMessage();
            responseCode = connection.getResponseCode();
            SafeLog.debug(TAG, "responseCode: " + responseCode);
            SafeLog.debug(TAG, "responseMessage: " + responseMessage);
            responseHeaders = readHeaders(connection);
            responseBody = readBody(responseStream);
            // getDate gives milliseconds, or 0 when there is no Date header; the division keeps
            // whole seconds.
            responseDate = connection.getDate() / 1000L;
            if (responseCode >= 400) {
                SafeLog.debug(TAG, "Request URL: " + url);
                if (header != null) SafeLog.debug(TAG, "Request Headers: " + header.toLineString());
                if (query != null) SafeLog.debug(TAG, "Request Query: " + query.toQueryString());
                SafeLog.debug(TAG, "Response Code: " + responseCode);
                SafeLog.debug(TAG, "Response Message: " + responseMessage);
                SafeLog.debug(TAG, "Response Headers: " + responseHeaders);
                SafeLog.debug(TAG, "Response Body: " + responseBody);
            }
        } catch (IOException e) {
            // Any failure, including a malformed url, is only logged; the fields keep whatever was
            // set before the exception, at least the cleared values.
            SafeLog.error(TAG, e.getMessage());
        } catch (IllegalArgumentException e){
            SafeLog.error(TAG, e.getMessage());
        } catch (Exception e){
            SafeLog.error(TAG, e.getMessage());
        } finally {
            // Runs after failures too, closing the connection opened above.
            if (connection != null) connection.disconnect();
        }

    }

    /**
     * query is required because its pairs form the request body; a null query fails inside the try
     * and is only logged.
     */
    public void post(String url, QueryMap query, HeaderMap header){
        InputStream responseStream;

        String dataStr;
        OutputStreamWriter outWriter;
        BufferedWriter bufWriter;

        SafeLog.debug(TAG, "URL: " + url);
        // A request that fails reads as no response (code 0), not as the one before it.
        clearResponse();

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // The body and its declared charset are both ISO-8859-1, and the writer replaces
            // characters outside that set.
            connection.setRequestProperty("Accept-Charset", "ISO-8859-1");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + "ISO-8859-1");
            if (header != null){
                // Caller headers are set after the form defaults, so a header with the same name
                // replaces them.
                for (String key : header.keySet()){
                    String val = header.get(key);
                    connection.setRequestProperty(key, val);
                    SafeLog.debug(TAG, key + ": " + val);
                }
            }
            if (url.startsWith("https") && !verifySsl){
                SafeLog.debug(TAG, "HTTPS ignore SSL Certification");
                trustAllCertificates((HttpsURLConnection) connection);
            }

            dataStr = query.toQueryString();

            // getOutputStream opens the connection and the body is sent here, so the later connect
            // call has no further effect.
            outWriter = new OutputStreamWriter(connection.getOutputStream(), "ISO-8859-1");

            bufWriter = new BufferedWriter(outWriter);

            bufWriter.write(dataStr);
            bufWriter.flush();
            bufWriter.close();
            SafeLog.debug(TAG, "POST Body: " + dataStr);

            connection.connect();
            try {
                responseStream = connection.getInputStream();
            } catch(IOException e){
                SafeLog.debug(TAG, e.getMessage());
                responseStream = connection.getErrorStream();
            }
            responseMessage = connection.getResponseMessage();
            responseCode = connection.getResponseCode();
            SafeLog.debug(TAG, "responseCode: " + responseCode);
            SafeLog.debug(TAG, "responseMessage: " + responseMessage);
            responseHeaders = readHeaders(connection);
            responseBody = readBody(responseStream);
            responseDate = connection.getDate() / 1000L;
            if (responseCode >= 400) {
                SafeLog.debug(TAG, "Request URL: " + url);
                if (header != null) SafeLog.debug(TAG, "Request Headers: " + header.toLineString());
                SafeLog.debug(TAG, "Request Query: " + query.toQueryString());
                SafeLog.debug(TAG, "Response Code: " + responseCode);
                SafeLog.debug(TAG, "Response Message: " + responseMessage);
                SafeLog.debug(TAG, "Response Headers: " + responseHeaders);
                SafeLog.debug(TAG, "Response Body: " + responseBody);
            }
        } catch (IOException e) {
            SafeLog.error(TAG, e.getMessage());
        } catch (IllegalArgumentException e){
            SafeLog.error(TAG, e.getMessage());
        } catch (Exception e){
            SafeLog.error(TAG, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
