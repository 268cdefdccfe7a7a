package evlaria.content.polling;

/** What a polling run asks the server for. */
public enum PollingRequestType {
    REQUEST_GET_OPEN_TASKS
}
