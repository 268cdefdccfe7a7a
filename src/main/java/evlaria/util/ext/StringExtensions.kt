package evlaria.util.ext

object StringExtensions {
    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value == null || value.isEmpty()

    @JvmStatic
    fun nonEmpty(value: String?): Boolean = !isNullOrEmpty(value)
}
