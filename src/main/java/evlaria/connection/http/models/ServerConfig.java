package evlaria.connection.http.models;

import androidx.annotation.NonNull;

/** A server the SDK can talk to, given by its base URL (scheme, host, port, no trailing slash). */
public class ServerConfig {
    @NonNull
    public final String url;

    public ServerConfig(@NonNull String url) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ServerConfig{url=" + url + "}";
    }
}
