/*
 * Renders a Thai prompt asking whether to delete the named user and all of that user's related
 * data.
 */
package com.example.speakandreadthai

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class UserManagementDeleteMessage (private val userToDelete : MutableState<String>){
    @Composable

    operator fun invoke() {
        // Reading the state here recomposes the prompt whenever userToDelete changes.
        Text("คุณต้องการลบผู้ใช้ \"${userToDelete.value}\" และข้อมูลทั้งหมดที่เกี่ยวข้องหรือไม่?")
    }
}
