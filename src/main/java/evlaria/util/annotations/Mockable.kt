package evlaria.util.annotations

/** Marks a class that tests may mock. */
@Target(AnnotationTarget.CLASS)
annotation class Mockable
