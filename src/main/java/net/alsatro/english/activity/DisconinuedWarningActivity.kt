package net.alsatro.english.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import net.alsatro.english.R
import net.alsatro.english.util.ActivityLaunchHelper

/**
 * Forced update: this app version is discontinued. The screen can't be left by back; its only
 * action opens the store page of the app.
 */
class DisconinuedWarningActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discontinued_warning)

        findViewById<Button>(R.id.discontinuedStoreButton).setOnClickListener {
            ActivityLaunchHelper.openGooglePlay(this, packageName)
        }
    }

    // Back does not return to the app.
    override fun onBackPressed() {
    }
}
