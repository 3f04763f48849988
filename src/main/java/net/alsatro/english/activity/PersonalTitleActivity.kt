/*
 * Inflates the personal title layout and puts a new PersonalTitleFragment into its container.
 */
package net.alsatro.english.activity

import android.os.Bundle
import net.alsatro.english.R
import net.alsatro.english.ui.fragment.personaltitle.PersonalTitleFragment
import net.alsatro.english.util.replaceFragment

class PersonalTitleActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_personal_title)

        replaceFragment(R.id.container, PersonalTitleFragment())
    }
}
