package com.elratia.it.customhttp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * Blocking HTTP calls for the API tasks. Each returns the response body, one line separator after
 * each line; any failure (bad URL, no connection, no body) is thrown to the caller.
 */
public class CustomHttpClient {

    /** Posts the parameters form-encoded (UTF-8) to url. */
    public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters) throws Exception {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));
        return execute(httpPost);
    }

    /** Gets url, whose query string carries the parameters. */
    public static String executeHttpGet(String url) throws Exception {
        return execute(new HttpGet(url));
    }

    private static String execute(HttpUriRequest request) throws Exception {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpclient.execute(request);
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), HTTP.UTF_8));
            StringBuffer sb = new StringBuffer("");
            String NL = System.getProperty("line.separator");
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                }
            } finally {
                in.close();
            }
            return sb.toString();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }
}
