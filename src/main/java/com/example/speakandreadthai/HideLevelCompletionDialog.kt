/*
 * Callable object that hides the level-completion dialog by setting its shared visibility state to
 * false.
 */
package com.example.speakandreadthai

import androidx.compose.runtime.MutableState

class HideLevelCompletionDialog(
    private val showLevelCompletionDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showLevelCompletionDialog.value = false
    }
}
