package app.viewmodel

import android.app.Application
import android.os.Bundle
import java.lang.reflect.Constructor

/**
 * Matches only public constructors whose parameter types equal paramTypes exactly, in order; a
 * subtype parameter does not match. Returns null when none fits.
 */
fun <T> findMatchingConstructor(
    modelClass: Class<T>,
    paramTypes: Array<Class<*>>
): Constructor<T>? {
    @Suppress("UNCHECKED_CAST")
    for (constructor in modelClass.constructors) {
        if (paramTypes.contentEquals(constructor.getParameterTypes())) {
            return constructor as Constructor<T>
        }
    }
    return null
}

/**
 * Signature looked up by default: (Application, Bundle), in that order.
 */
val defaultParamTypes = arrayOf<Class<*>>(Application::class.java, Bundle::class.java)
