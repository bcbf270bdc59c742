/*
 * Sends form-encoded POST requests through one shared instance. post() runs getInfoPost on a new
 * background thread, then hands the resulting HttpEntity to a listener on the main thread.
 * getInfoPost opens a connection, writes the encoded body, reads the status and body, and repeats
 * up to three times until it gets a 200. The response body is read whole and can be decompressed
 * and then URL-decoded.
 */
package com.jaltalor.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.jaltalor.sdk.model.HttpEntity;
import com.jaltalor.sdk.util.CompressUtils;
import com.jaltalor.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 采用HttpUrlConnection实现的ＰＯＳＴ网络请求
 */
public class HttpClientUtils {

    /**
     * In milliseconds; openConnection applies it to both the connect and the read timeout.
     */
    private static final int TIMEOUT = 5000;//超时
    /**
     * This is the maximum number of attempts in getInfoPost, not the number of extra retries after
     * the first.
     */
    private static final int retryNum = 3;//请求重试次数
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile HttpClientUtils mInstance;

    /**
     * Bound to the main looper, so every RequestListener callback runs on the UI thread, whichever
     * thread called post().
     */
    private Handler mDelivery;

    public static HttpClientUtils getInstance() {
        if (mInstance == null) {
            synchronized (HttpClientUtils.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                if (mInstance == null) {
                    mInstance = new HttpClientUtils();
                }
            }
        }
        return mInstance;
    }

    private HttpClientUtils() {
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * 进行ＰＯＳＴ请求，结果给出回调
     *
     * @param url         请求Url
     * @param params      请求参数
     * @param isNeedDecompress  返回结果是否需要解压缩
     * @param requestListener 网络请求回调    
     */
    public void post(final String url, final Map<String, String> params,
                     final boolean isNeedDecompress,
                     final RequestListener requestListener) {
        // Each call starts its own thread, because getInfoPost blocks for up to three attempts of
        // network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpEntity entity = getInfoPost(params, url,isNeedDecompress);

                if (requestListener != null) {
                    // Only an exact 200 reaches onSuccess. Any other status left in the entity
                    // after the last attempt goes to onError, together with whatever body was
                    // read.
                    if (entity.getStatusCode() == 200) {
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                requestListener.onSuccess(entity.getContent(),url);
                            }
                        });
                    } else {
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                requestListener.onError(entity.getContent(),url);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    //post请求
    public HttpEntity getInfoPost(Map<String, String> params, String url,boolean isNeedDecompress) {
        HttpURLConnection urlConnection = null;
        HttpEntity httpEntity = new HttpEntity();
        boolean isDown = false;
        // Each attempt overwrites the same entity, so the result is that of the last attempt made.
        // Example: responses 500, 500, 200 give three attempts and a stored 200. Responses 500,
        // 500, 500 store the third 500.
        for (int ii = 0; ii < retryNum && !isDown; ii++) {
            try {
                URL _url = new URL(url);
                LogUtil.e(url);
                urlConnection = openConnection(_url);
                urlConnection.setRequestMethod("POST");
                // The body must be written before getResponseCode on the next line, because that
                // call sends the request and ends the output phase.
                addBodyIfExists(urlConnection, params);
                int status = urlConnection.getResponseCode();
                // HttpURLConnection returns -1 when the reply is not valid HTTP. That case is
                // turned into an IOException, so the attempt is logged and skipped without storing
                // anything.
                if (status != -1) {
                    if (status == 200) {
                        isDown = true;
                    }
                } else {
                    throw new IOException(
                            "Could not retrieve response code from HttpUrlConnection.");
                }
                InputStream in;
                // getInputStream throws for error statuses such as 404 or 500, so the error stream
                // is read instead and the server's error body is still kept.
                try {
                    in = urlConnection.getInputStream();
                } catch (IOException e) {
                    in = urlConnection.getErrorStream();
                }
                httpEntity.setStatusCode(status);
                httpEntity.setContent(in == null ? "" : getStringFromInputStream(in, isNeedDecompress));
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }finally {
                // Runs after every attempt, so no connection is left open between retries.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        }
        return httpEntity;
    }

    //把通过输入流获取字符串
    private static String getStringFromInputStream(InputStream is,boolean isNeedDecompress) throws IOException {
        // Copies the whole stream into memory in 1024-byte chunks before decoding anything.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        //将流放入buffer中
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        is.close();
        String state;
        if(isNeedDecompress){
            byte[] byteArray = os.toByteArray();
            os.close();
            String tempStr =  CompressUtils.strByteUnCompress(byteArray);
            // The decompressed text is URL-decoded as UTF-8. If decompression returns null, the
            // content becomes null instead of an empty string.
            state =  tempStr== null ? null : URLDecoder.decode(tempStr, DEFAULT_PARAMS_ENCODING);
        }else{
            // Without decompression, the bytes are decoded with the platform default charset.
            state =  os.toString();
            os.close();
        }
        return state;
    }

    //添加请求体
    private void addBodyIfExists(HttpURLConnection connection,
                                 Map<String, String> params) throws IOException {

        byte[] body = getPostBody(params);
        // A null or empty parameter map sends no body and no Content-Type header.
        if (body != null) {
            connection.setDoOutput(true);
            connection.addRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();
        }
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    private String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    private String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    private byte[] getPostBody(Map<String, String> postParams) {
        return (postParams != null && postParams.size() > 0) ? encodeParameters(postParams,
                DEFAULT_PARAMS_ENCODING)
                : null;
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order. A null value
     * becomes an empty string. Example: {a=1, b=null} gives "a=1&b=".
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue()==null?"":entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            String paramString=encodedParams.toString();
            byte[] paramsByte=null;
            // Every pair appends a trailing '&', so the last character is cut off to leave a
            // well-formed body.
            if(paramString.endsWith("&")){
                paramString = paramString.substring(0,paramString.length()-1);
                LogUtil.e(paramString);
                paramsByte =paramString.getBytes(paramsEncoding);
            }else{
                paramsByte = paramString.getBytes(paramsEncoding);
            }
            return paramsByte;
        } catch (UnsupportedEncodingException uee) {
            // Rethrown as an unchecked exception so the body-building callers need not declare it.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Both methods are called on the main thread with the response body and the requested URL.
     */
    public interface RequestListener {
        void onSuccess(String response,String url);

        void onError(String response,String url);
    }
}
