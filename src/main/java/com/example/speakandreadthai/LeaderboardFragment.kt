/*
 * Shows a leaderboard web page in a WebView, built from the current student's saved profile.
 * onCreateView binds the WebView and progress bar, then calls setupWebView. setupWebView reads the
 * profile from default shared preferences, builds a query URL for selectedType and starts the
 * load. The spinner stays up until the WebViewClient reports the page finished. setRankingType
 * stores a new type and reloads only once the views exist.
 */
package com.example.speakandreadthai

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

class LeaderboardFragment : Fragment() {
    
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    
    companion object {
        /**
         * This enum is separate from LeaderboardViewModel.RankingType, and setRankingType takes
         * only this one.
         */
        enum class RankingType {
            SCHOOL, DISTRICT, NATIONAL
        }
    }
    
    // ค่าเริ่มต้น: each fragment starts on the school ranking, as the activity's first tab does.
    private var selectedType: RankingType = RankingType.SCHOOL
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_webview_leaderboard, container, false)
        
        webView = view.findViewById(R.id.webView)
        progressBar = view.findViewById(R.id.progressBar)
        
        setupWebView()
        return view
    }
    
    private fun setupWebView() {
        try {
            webView.settings.javaScriptEnabled = true
            // onPageFinished swaps spinner for page after every finished load, including reloads
            // triggered by setRankingType.
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                    webView.visibility = View.VISIBLE
                }
            }
            
            // ดึงข้อมูลผู้ใช้ปัจจุบัน
            val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // Profile values sit under keys prefixed with the last user's name, so changing
            // last_user switches which school, district and grade are read.
            val studentName = prefs.getString("last_user", "") ?: ""
            val schoolName = prefs.getString("${studentName}_school_name", "") ?: ""
            val districtName = prefs.getString("${studentName}_district_name", "") ?: ""
            val studentGrade = prefs.getInt("${studentName}_grade", 0)
            
            // สร้าง URL พร้อมพารามิเตอร์
            val baseUrl = "${RetrofitClient.BASE_URL}macros/s/YOUR_SCRIPT_DEPLOYMENT_ID/exec"
            // Example: school ranking, school "Ban Nong", grade 3 appends
            // ?action=showRankings&school=Ban%20Nong&grade=3 to the base URL.
            val urlBuilder = StringBuilder(baseUrl)
            urlBuilder.append("?action=showRankings")
            
            // เพิ่มพารามิเตอร์ตามประเภทอันดับ
            when (selectedType) {
                RankingType.SCHOOL -> {
                    // With no saved school (or district below) the filter is left out, giving the
                    // same URL as the national ranking.
                    if (schoolName.isNotEmpty()) {
                        urlBuilder.append("&school=${Uri.encode(schoolName)}")
                    }
                }
                RankingType.DISTRICT -> {
                    if (districtName.isNotEmpty()) {
                        urlBuilder.append("&district=${Uri.encode(districtName)}")
                    }
                }
                RankingType.NATIONAL -> {
                    // ไม่ต้องเพิ่มพารามิเตอร์พิเศษ
                }
            }
            
            // เพิ่มพารามิเตอร์ระดับชั้น (ถ้ามี)
            if (studentGrade > 0) {
                urlBuilder.append("&grade=$studentGrade")
            }
            
            val finalUrl = urlBuilder.toString()
            
            // The page is hidden before each load so a reload for a new type doesn't show the
            // previous page meanwhile.
            progressBar.visibility = View.VISIBLE
            webView.visibility = View.GONE
            webView.loadUrl(finalUrl)
            
            Log.d("LeaderboardFragment", "กำลังโหลด URL: $finalUrl")
            
        } catch (e: Exception) {
            Log.e("LeaderboardFragment", "เกิดข้อผิดพลาดในการตั้งค่า WebView", e)
            progressBar.visibility = View.GONE
        }
    }
    
    // เมธอดสำหรับเปลี่ยนประเภทอันดับ
    fun setRankingType(type: RankingType) {
        selectedType = type
        // Before onCreateView the lateinit webView is unset and setupWebView would throw, so only
        // the type is stored and onCreateView applies it.
        if (::webView.isInitialized) {
            setupWebView()
        }
    }
}
