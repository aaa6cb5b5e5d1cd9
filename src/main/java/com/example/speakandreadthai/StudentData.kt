/*
 * Holds one student's id, name, school, district and grade.
 */
package com.example.speakandreadthai

data class StudentData(
    val id: String,
    val name: String,
    val school: String,
    val district: String,
    val grade: Int
)
