/*
 * Keeps a tag, a request code and two key strings as private values. init and onResult have empty
 * bodies, so calling them has no effect.
 */
package net.alsatro.english.util

import android.app.Activity
import android.content.Intent

object SurveyMonkeyUtil {
    private val TAG = SurveyMonkeyUtil::class.java.simpleName
    private val SM_REQUEST_CODE = 0
    private val SM_ERROR = "smError"
    private val SM_RESPONDENT = "smRespondent"

    fun init(activity: Activity) {
    }

    fun onResult(requestCode: Int, resultCode: Int, intent: Intent?) {

    }
}
