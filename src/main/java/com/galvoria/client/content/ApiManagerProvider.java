package com.galvoria.client.content;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;

/**
 * Hands the content managers the SDK's HTTP API manager.
 */
public interface ApiManagerProvider {
    @NonNull
    ApiManager getHttpApiManager();
}
