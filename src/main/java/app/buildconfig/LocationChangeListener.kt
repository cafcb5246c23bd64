/*
 * Callback that receives each location change as an ILocation of any type parameter.
 */
package app.buildconfig

import com.drarezo.location.ILocation

interface LocationChangeListener {

    fun onLocationChanged(location: ILocation<*>)

}
