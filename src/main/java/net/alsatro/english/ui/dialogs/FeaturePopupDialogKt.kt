package net.alsatro.english.ui.dialogs
