package evlaria.models.configuration

/**
 * Told about every configuration the SDK gets from the server, or about the failure to get one.
 */
interface ConfigurationConsumer {
    fun onNewConfigurationSuccess(configuration: Configuration)

    fun onNewConfigurationFailed(statusCode: Int, cachedConfiguration: Configuration?)
}
