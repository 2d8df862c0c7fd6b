/*
 * Adds an OkHttp interceptor that signs every outgoing request whose URL does not contain
 * "register" with an X-Authorization header. generateAuthToken builds that header from several
 * pieces: a random number, the path and query that getComponentsForGivenURl splits out of the URL,
 * the HTTP method, a body hash and the stored token. It SHA-1 hashes these and Base64 encodes the
 * hash together with the stored unique id and the same random number. The token and id are read
 * again from the app's private shared preferences for each request, so they must be saved there
 * before any signed call; if absent they are null.
 */
package it.brilavik.golife.clientbackend;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.common.hash.Hashing;

import it.brilavik.golife.GoLifeApplication;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class InterceptorRetrofit implements Interceptor {

    private static final String TOKEN_BACK_END = "token_back_end";
    private static final String UNIQUE_UUID_APPLICATION = "unique_uuid_application";
    private static final SecureRandom RANDOM = new SecureRandom();
    String separator = "#";

    /**
     * Adds the signing interceptor to the caller's builder and returns the built client; the
     * builder itself is changed, so calling this twice on one builder installs two interceptors.
     */
    public OkHttpClient createInterceptor(OkHttpClient.Builder httpClient) {
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();

                //if is not subscription we send the authorization token:
                if (!original.url().toString().contains("register")) {
                    // The stored unique id is passed as the session key and the stored token as
                    // the ctag; header() replaces any existing header of the same name.
                    Map<String, String> headerMap=generateAuthToken(getUniqueId(),getToken(),original);
                    requestBuilder.header(headerMap.get("name"), headerMap.get("value"));
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        return httpClient.build();
    }

    /**
     * Returns the stored backend token, or null when the key is missing or holds null.
     */
    private String getToken(){
        String token = null;
        final SharedPreferences sharedPreferences = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (sharedPreferences.contains(TOKEN_BACK_END)) {
            token = sharedPreferences.getString(TOKEN_BACK_END, null);
            if(token!=null){return token;}
            else {return null;}
        }
        else {
            return null;
        }
    }

    private Map<String, String> generateAuthToken(String xSessionKey, String ctag, Request request) {

        HashMap<String, String> result = new HashMap<>();
        ArrayList<String> strings = new ArrayList<>();
        String toSha1="";

        // A value from 0 to 4999 that is both hashed and sent in clear, so the receiver can
        // rebuild the same hash.
        int number = RANDOM.nextInt(5000);

        //metod
        String libMetod = request.method();

        //uri and query
        Map<String, String> componentsForGivenURl = getComponentsForGivenURl(request.url().toString());
        String uri = componentsForGivenURl.get("uri");
        String query = componentsForGivenURl.get("query");
        // Drops the "?" kept by the URL regex, e.g. "?a=1" becomes "a=1"; replace removes every
        // "?" in the query, not only the first.
        query = query==null ? "" : query.replace("?","");

        String requestBodyHash = "";
        // Multipart bodies are not read: the value of the request's own "file" header stands in
        // for the hash, so callers must set it. Bodies of other non-POST requests leave the hash
        // empty.
        if (request.body() != null) {
            if (request.body().contentType().type().equals("multipart")) {
                requestBodyHash = request.header("file");
            }
            else if (request.method().toString().equals("POST")){
                Buffer buffer = new Buffer();
                try {
                    // If writing fails the exception is only printed, and the hash is taken over
                    // whatever reached the buffer.
                    request.body().writeTo(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String bodyString =  buffer.readUtf8();
                requestBodyHash = Hashing.sha1().hashString(bodyString, StandardCharsets.UTF_8).toString();
            }
        }

        // The order is fixed as rvalue, uri, query, method, body hash, ctag; the receiver must
        // join its pieces in this same order.
        strings.add(String.valueOf(number)); // rvalue
        strings.add(uri); //uri
        strings.add(query); //query
        strings.add(libMetod); //method
        strings.add(requestBodyHash); //valore da mandare se c'è un file nella richiesta
        strings.add(ctag); //ctag


        // Null or empty parts are skipped, so no doubled "#" appears. For example 42, "/api/x",
        // "", GET, "", "tok" gives "42#/api/x#GET#tok". With a null ctag the result ends in
        // "GET#", because only the final list slot loses its separator.
        for (String s : strings) {

            if (s != null && !s.isEmpty()) {
                if (strings.indexOf(s) == strings.size() - 1) {
                    toSha1 = toSha1 + s;
                }
                else {
                    toSha1 = toSha1 + s + separator;
                }
            }
        }

        // The hex SHA-1 goes first, then the session key, then the random number, comma separated.
        // NO_WRAP keeps the Base64 on one line so it fits in a header; getBytes uses the platform
        // default charset.
        String hashsha1Encode = Hashing.sha1().hashString(toSha1, StandardCharsets.UTF_8).toString();
        String base64ToSend = hashsha1Encode + "," + xSessionKey + "," + String.valueOf(number);
        String base64Encoded = Base64.encodeToString(base64ToSend.getBytes(), Base64.NO_WRAP);

        result.put("name", "X-Authorization");
        result.put("value", base64Encoded);

        return result;
    }

    private Map<String, String> getComponentsForGivenURl(String url) {
        String protocol = "";
        String domain = "";
        String port = "";
        String middle = "";
        String query = "";
        HashMap<String, String> resultMap = new HashMap<>();
        String regex = "(https?:\\/\\/)([^:^\\/]*)(:\\d*)?([^?]*)?(\\?.*)?";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        m.find();
        protocol = (m.group(1) == null ? "" : m.group(1));
        domain = (m.group(2) == null ? "" : m.group(2));
        port = (m.group(3) == null ? "" : m.group(3));
        middle = (m.group(4) == null ? "" : m.group(4));
        query = (m.group(5) == null ? "" : m.group(5));
        resultMap.put("protocol", protocol);
        resultMap.put("domain", domain);
        resultMap.put("port", port);
        resultMap.put("uri", middle);
        resultMap.put("query", query);
        return resultMap;
    }

    /**
     * Returns the stored application id, or null when the key is missing or holds null.
     */
    private String getUniqueId(){
        String uniqueId = null;
        final SharedPreferences sharedPreferences = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (sharedPreferences.contains(UNIQUE_UUID_APPLICATION)) {
            uniqueId = sharedPreferences.getString(UNIQUE_UUID_APPLICATION, null);
            if(uniqueId!=null){return uniqueId;}
            else {return null;}
        }
        else {
            return null;
        }
    }

    /**
     * Signing is done by the anonymous interceptor installed in createInterceptor, not by this
     * method.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        return null;
    }
}
