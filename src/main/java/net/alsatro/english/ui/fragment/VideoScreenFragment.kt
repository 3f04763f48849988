package net.alsatro.english.ui.fragment
