package evlaria.connection.http.api;

/**
 * Why a request delivered no usable body: the connection failed, the server answered with an
 * HTTP error status, or the body did not pass the success check.
 */
public enum ErrorType {
    NetworkError,
    HttpError,
    ErrorResponse
}
