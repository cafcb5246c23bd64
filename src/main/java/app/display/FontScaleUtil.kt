/*
 * Maps a stored font-scale grade to a scale factor through a replaceable grade-to-scale map.
 */
package app.display

import com.drarezo.util.McPreferences

object FontScaleUtil {

    const val fontScaleGradeKey = "PREF_FONT_SCALE_GRADE"

    @JvmField
    var fontScaleMap: Map<Int, Float> = mapOf(
        0 to FontScaleDefaults.defaultScale,
        1 to 1.3F,
        2 to 1.4F,
        3 to 1.5F
    )

    @JvmStatic
    fun getFontScale(): Float {
        val fontScaleGrade = McPreferences.getDefault().getInt(fontScaleGradeKey, 0)
        // Throws NullPointerException when the grade is not a key of the map, for example a stored
        // grade of 5 with the default map.
        return fontScaleMap[fontScaleGrade]!!
    }

    @JvmStatic
    fun getFontScaleGrade(): Int {
        return McPreferences.getDefault().getInt(fontScaleGradeKey, 0)
    }

    @JvmStatic
    fun getFontScaleForGrade(grade: Int): Float {
        return fontScaleMap[grade]!!
    }

    @JvmStatic
    fun setFontScaleMap(fontScaleMap: Map<Int, Float>) {
        // An empty map is ignored and the current one is kept.
        if (fontScaleMap.isEmpty()) return
        this.fontScaleMap = fontScaleMap
    }

    @JvmStatic
    fun setFontScaleGrade(grade: Int) {
        McPreferences.getDefault().putInt(fontScaleGradeKey, grade)
    }
}
