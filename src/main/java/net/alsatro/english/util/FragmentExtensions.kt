/*
 * Extension helpers that run one add or replace transaction, or look up a fragment by container
 * id, on either a fragment's child manager or an activity's support manager. The fragment-side
 * versions do nothing, or return null, when the fragment is not added, because
 * childFragmentManager throws before attachment.
 */
package net.alsatro.english.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun Fragment.replaceFragmentAllowingStateLoss(id: Int, fragment: Fragment) {
    if (isAdded) {
        childFragmentManager.beginTransaction()
            .replace(id, fragment)
            .commitAllowingStateLoss()
    }
}

fun Fragment.replaceFragment(id: Int, fragment: Fragment) {
    if (isAdded) {
        childFragmentManager.beginTransaction()
            .replace(id, fragment)
            .commit()
    }
}

fun Fragment.findFragmentById(id: Int): Fragment? {
    return if (isAdded) childFragmentManager.findFragmentById(id) else null
}

/**
 * Returns the value of commit(), which is negative here because the transaction is never added to
 * the back stack.
 */
fun FragmentActivity.replaceFragment(id: Int, fragment: Fragment): Int {
    return supportFragmentManager.beginTransaction()
        .replace(id, fragment)
        .commit()
}

fun FragmentActivity.addFragment(id: Int, fragment: Fragment): Int {
    return supportFragmentManager.beginTransaction()
        .add(id, fragment)
        .commit()
}

/**
 * Adds a fragment with no container, to be found later by tag. commitAllowingStateLoss lets it
 * commit after state is saved, but the change may be lost if state is restored.
 */
fun FragmentActivity.addFragmentAllowingStateLoss(fragment: Fragment, tag: String): Int {
    return supportFragmentManager.beginTransaction()
        .add(fragment, tag)
        .commitAllowingStateLoss()
}

fun FragmentActivity.replaceFragmentAllowingStateLoss(id: Int, fragment: Fragment): Int {
    return supportFragmentManager.beginTransaction()
        .replace(id, fragment)
        .commitAllowingStateLoss()
}

/**
 * The as? cast yields null both when the container is empty and when it holds a fragment that is
 * not a T.
 */
inline fun <reified T : Fragment> FragmentActivity.findFragmentById(id: Int): T? {
    return supportFragmentManager.findFragmentById(id) as? T
}
