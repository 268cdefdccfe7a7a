/*
 * Implements the customer calls over the shared HTTP connection. createCustomer posts the request
 * JSON to /customers/ and accepts either a wrapped or a bare customer object. The two searches
 * build a URL-encoded query with encodeParam and share searchCustomer, and getCustomer fetches one
 * customer by id. Each request method waits on the connection's direct GET or POST and returns
 * null when the request or its parsing fails.
 */
package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;

import evlaria.ErrorCallback;
import evlaria.connection.http.base.HttpConnectionManager;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.content.customer.CreateCustomerRequest;
import evlaria.controllers.LastLocationProvider;
import evlaria.models.ResponseData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerApiManager extends BaseApiManager implements CustomerApi {

    public CustomerApiManager(@NonNull HttpConnectionManager connection, @NonNull LastLocationProvider locationProvider,
                       @NonNull Gson gson, @NonNull ErrorCallback errorCallback) {
        super(connection, locationProvider, errorCallback);
    }

    public final @NonNull String encodeParam(@NonNull String name, @NonNull String value) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(name);
            sb.append("=");
            sb.append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Nullable
    @WorkerThread
    @Override
    public JSONObject createCustomer(@NonNull CreateCustomerRequest request) {
        WrappedResponse response = connection.sendAPIPostRequest("/customers/", request.toJson(), 0);
        // A missing response or a failed transport result returns null before any JSON is read.
        if (response == null || !response.success()) {
            return null;
        }
        //Handles both { "customer": {} } and a bare customer object
        JSONObject json = response.getJsonContent();
        if (!isSuccessResponse(json)) {
            return null;
        }
        // optJSONObject gives null when "customer" is absent or not an object, which leads to the
        // bare-object check.
        JSONObject customer = json.optJSONObject("customer");
        //If there is a customer object
        if (customer != null) {
            return customer;
        } else if (json.has("id")) {
            //If the json itself is the customer
            return json;
        }
        // The body has neither a customer object nor an id field, so it is not treated as a
        // customer.
        return null;
    }

    @Nullable
    @WorkerThread
    public final JSONObject searchCustomer(@NonNull String query) {
        // The query must arrive already encoded, e.g. "phone=%2B123" gives
        // "/customer/search?phone=%2B123".
        String path = "/customer/search?" + query;
        WrappedResponse response = connection.sendAPIGetRequest(path, 0);
        ResponseData responseData = new ResponseData(response, "/customer/search?",
                "customer");
        JSONObject jsonObject = handleGeneralResponse(responseData, null);
        if (jsonObject != null) {
            try {
                // getJSONObject throws when "customer" is missing or not an object; the exception
                // is printed and null is returned.
                return jsonObject.getJSONObject("customer");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Nullable
    public JSONObject getCustomer(long customerId) {
        // The id is appended to /customers/, e.g. 7 gives "/customers/7", and the result is
        // unwrapped from "customer" as in searchCustomer.
        String path = "/customers/" + customerId;
        WrappedResponse response = connection.sendAPIGetRequest(path, 0);
        ResponseData responseData = new ResponseData(response, "/customers/",
                "customer");
        JSONObject jsonObject = handleGeneralResponse(responseData, null);
        if (jsonObject != null) {
            try {
                return jsonObject.getJSONObject("customer");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @WorkerThread
    @Override
    public JSONObject searchCustomerByEmail(@NonNull String email) {
        return searchCustomer(encodeParam("email", email));
    }

    @WorkerThread
    @Override
    public JSONObject searchCustomerByPhone(@NonNull String phone) {
        return searchCustomer(encodeParam("phone", phone));
    }

}
