/*
 * Loads leaderboard rankings through ScoreRepository and publishes them as LiveData, along with a
 * loading flag and an error message. The public methods only change currentType or gradeFilter and
 * then call loadRankings. Each load reads the student's profile from default shared preferences
 * and asks the repository for school, district or national rankings. It then flags the entry whose
 * studentId equals the stored id.
 */
package com.example.speakandreadthai

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import kotlinx.coroutines.launch

/**
 * context is used only to open default shared preferences on each load.
 */
class LeaderboardViewModel(
    private val repository: ScoreRepository,
    private val context: Context
) : ViewModel() {
    
    enum class RankingType {
        SCHOOL, DISTRICT, NATIONAL
    }
    
    private val _rankings = MutableLiveData<List<Ranking>>()
    val rankings: LiveData<List<Ranking>> = _rankings
    
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    /**
     * null means the latest load raised no error; on failure it holds a fixed Thai prefix plus the
     * exception's message.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    private var currentType = RankingType.SCHOOL
    /**
     * null passes no grade to the repository; the value persists across type changes, so a grade
     * set once applies to later school, district and national loads.
     */
    private var gradeFilter: Int? = null
    
    fun loadSchoolRankings() {
        currentType = RankingType.SCHOOL
        loadRankings()
    }
    
    fun loadDistrictRankings() {
        currentType = RankingType.DISTRICT
        loadRankings()
    }
    
    fun loadNationalRankings() {
        currentType = RankingType.NATIONAL
        loadRankings()
    }
    
    fun setGradeFilter(grade: Int?) {
        gradeFilter = grade
        loadRankings()
    }
    
    fun refreshData() {
        loadRankings()
    }
    
    private fun loadRankings() {
        viewModelScope.launch {
            // Setting LiveData values directly works because viewModelScope runs on the main
            // dispatcher.
            _isLoading.value = true
            _error.value = null
            
            try {
                // ดึงข้อมูลจาก SharedPreferences เหมือนกับใน LeaderboardFragment
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                // The profile is reread on every load, so a change of last_user shows on the next
                // refresh.
                val studentData = getCurrentStudentData(prefs)
                
                Log.d("LeaderboardViewModel", "กำลังโหลดข้อมูลคะแนน: type=$currentType, grade=$gradeFilter")
                Log.d("LeaderboardViewModel", "ข้อมูลนักเรียน: name=${studentData.name}, school=${studentData.school}, district=${studentData.district}")
                
                // School and district each pass one named filter taken from the profile, while
                // national passes only the grade.
                val rankings = when (currentType) {
                    RankingType.SCHOOL -> {
                        repository.getRankings(gradeFilter, school = studentData.school)
                    }
                    RankingType.DISTRICT -> {
                        repository.getRankings(gradeFilter, district = studentData.district)
                    }
                    RankingType.NATIONAL -> {
                        repository.getRankings(gradeFilter)
                    }
                }
                
                Log.d("LeaderboardViewModel", "ได้รับข้อมูลลำดับคะแนน: ${rankings.size} รายการ")
                
                // จับคู่ข้อมูลกับผู้ใช้ปัจจุบัน (ใช้ ID)
                val markedRankings = rankings.map { ranking ->
                    ranking.copy(
                        isCurrentUser = ranking.studentId == studentData.id
                    )
                }
                
                _rankings.value = markedRankings
            } catch (e: Exception) {
                Log.e("LeaderboardViewModel", "ไม่สามารถโหลดข้อมูลได้", e)
                _error.value = "ไม่สามารถโหลดข้อมูลได้: ${e.message}"
            } finally {
                // isLoading is cleared after both success and failure, so an exception can't leave
                // the spinner showing.
                _isLoading.value = false
            }
        }
    }
    
    // ดึงข้อมูลนักเรียนจากคีย์เดียวกับ LeaderboardFragment
    private fun getCurrentStudentData(prefs: android.content.SharedPreferences): StudentData {
        val studentName = prefs.getString("last_user", "") ?: ""
        val studentId = prefs.getString("${studentName}_student_id", "") ?: ""
        val schoolName = prefs.getString("${studentName}_school_name", "") ?: ""
        val districtName = prefs.getString("${studentName}_district_name", "") ?: ""
        // Defaults to grade 1 here but to 0 in LeaderboardFragment; this value is only stored in
        // StudentData, not used for filtering.
        val studentGrade = prefs.getInt("${studentName}_grade", 1)
        
        return StudentData(
            id = studentId,
            name = studentName,
            school = schoolName,
            district = districtName,
            grade = studentGrade
        )
    }
}
