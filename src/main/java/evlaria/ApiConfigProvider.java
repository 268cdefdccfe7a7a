package evlaria;

/** The configuration the API layer reads from the SDK client. */
public interface ApiConfigProvider {
}
