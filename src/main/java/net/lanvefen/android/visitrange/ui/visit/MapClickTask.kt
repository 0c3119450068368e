/*
 * Delayed Runnable that VisitFragment posts after a map click. Mode 0 shows the fragment's
 * floating action button again. Mode 1 sets its isCentered flag back to true, so updateCenter
 * resumes following lastPosition. Any other mode throws IllegalStateException.
 */
package net.lanvefen.android.visitrange.ui.visit

import app.utils.AppUtils

internal class MapClickTask(private val mode: Int, private val fragment: VisitFragment): Runnable {

    override fun run() {

        when (mode) {
            0 -> {
                AppUtils.logDebug(
                    fragment.activity,
                    fragment.logTag + " onMapReady setOnMapClickListener postDelayed:"
                )
                fragment.showFab()
            }
            1 -> {
                AppUtils.logDebug(
                    fragment.activity,
                    fragment.logTag + " onMapReady setOnMapClickListener mIsCenter postDelayed1 : " + fragment.isCentered
                )

                // Set unconditionally, so the second log line always reports true.
                fragment.isCentered = true

                AppUtils.logDebug(
                    fragment.activity,
                    fragment.logTag + " onMapReady setOnMapClickListener mIsCenter postDelayed2 : " + fragment.isCentered
                )
            }
            else -> throw IllegalStateException()
        }




    }
}
