/*
 * Gives a view the system's virtual-key haptic as tap feedback.
 */
package com.example.awaazadmain.utils

import android.view.HapticFeedbackConstants
import android.view.View

object HapticUtils {
    fun vibrateClick(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
