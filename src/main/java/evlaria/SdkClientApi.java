package evlaria;

/** The SDK client as the factory hands it to the app. */
public interface SdkClientApi extends BringgSDK {
}
