package net.alsatro.english.ui.widget
