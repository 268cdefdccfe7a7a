package evlaria.models

/** A value that is loading, loaded or failed to load. */
data class Resource<T>(val status: Status, val data: T?) {

    enum class Status { SUCCESS, ERROR, LOADING }

    companion object {
        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data)

        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null)

        fun <T> error(): Resource<T> = Resource(Status.ERROR, null)
    }
}
