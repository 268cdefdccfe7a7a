package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads the environment's endpoint list: a JSON object of region to server url. */
public class EndpointsApiProvider {
    static final String TAG = "EndpointsApiProvider";

    /** The list's body, or null when it could not be read. Blocking. */
    @Nullable
    public String fetchEndpoints(@NonNull String environmentUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(environmentUrl).openConnection();
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                BringgLog.error(TAG, "endpoints request failed, code=" + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException e) {
            BringgLog.error(TAG, "endpoints request failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
