/*
 * Holds the default font scale, 1.0, which FontScaleUtil maps to grade 0.
 */
package app.display

object FontScaleDefaults {
    const val defaultScale = 1.0F
}
