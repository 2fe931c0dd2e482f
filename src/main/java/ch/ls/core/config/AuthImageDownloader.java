package ch.ls.core.config;

import android.content.Context;

import ch.ls.core.api.VolleyRequestHandler;
import ch.ls.si.controller.AppHostnameVerifier;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Image downloader for the app's own server. Links carry the user token in their path; each
 * connection sends the app's User-Agent, and HTTPS connections check the host with
 * AppHostnameVerifier (the socket factory is the default that SSLCertStore installs).
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        connection.setRequestProperty("User-Agent", VolleyRequestHandler.makeUserAgent());
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(AppHostnameVerifier.get());
        }
        return connection;
    }
}
