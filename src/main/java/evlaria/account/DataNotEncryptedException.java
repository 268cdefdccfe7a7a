package evlaria.account;

/** No encrypted password is stored for smart login. */
public class DataNotEncryptedException extends Exception {
}
