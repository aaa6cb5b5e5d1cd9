/*
 * Shows the leaderboard web page in a WebView. The URL is built from the last user's school,
 * district and grade in shared preferences and from the chosen ranking type. setupWebView sets up
 * the page client, builds and loads the URL, and hides the progress bar when loading ends or
 * fails. setRankingType and refreshData rebuild and reload the page only once onCreateView has
 * bound the views.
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

class WebViewLeaderboardFragment : Fragment() {
    companion object {
        /**
         * selectedType lives in the companion object. Every instance of this fragment shares it,
         * and a new fragment in the same process starts with the last type set.
         */
        private var selectedType = RankingType.SCHOOL
        
        enum class RankingType {
            SCHOOL, DISTRICT, NATIONAL
        }
    }
    
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    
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
            Log.d("WebViewLeaderboard", "กำลังตั้งค่า WebView")
            
            // ตั้งค่า WebView
            webView.settings.apply {
                javaScriptEnabled = true
            }
            
            // ตั้งค่า WebViewClient สำหรับการจัดการเหตุการณ์ของหน้าเว็บ
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The WebView stays GONE until a page finishes loading, so only the progress
                    // bar is visible while it loads.
                    progressBar.visibility = View.GONE
                    webView.visibility = View.VISIBLE
                    Log.d("WebViewLeaderboard", "โหลดเสร็จสมบูรณ์: $url")
                }
                
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    Log.e("WebViewLeaderboard", "เกิดข้อผิดพลาด: $errorCode - $description")
                    // On error, only the progress bar is hidden. The WebView is made visible only
                    // by onPageFinished.
                    progressBar.visibility = View.GONE
                }
            }
            
            // ดึงข้อมูลผู้ใช้ปัจจุบัน
            val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // Keys use the last_user name as a prefix, the same "<name>_school_name" form the
            // summary screen reads. Grade defaults to 0 here, which leaves the grade parameter
            // out.
            val lastUser = prefs.getString("last_user", "") ?: ""
            val schoolName = prefs.getString("${lastUser}_school_name", "") ?: ""
            val districtName = prefs.getString("${lastUser}_district_name", "") ?: ""
            val grade = prefs.getInt("${lastUser}_grade", 0)
            
            // URL ของ Google Apps Script ที่แสดง leaderboard
            val baseUrl = "${RetrofitClient.BASE_URL}macros/s/YOUR_SCRIPT_ID/exec"

            // For example, SCHOOL with school "A B" and grade 3 gives
            // "...exec?action=showRankings&school=A%20B&grade=3". An empty school or district name
            // drops that filter, and NATIONAL never adds one.
            val url = buildString {
                append(baseUrl)
                append("?action=showRankings")
                // จัดการตามประเภทการแสดงผล
                when (selectedType) {
                    RankingType.SCHOOL -> {
                        if (schoolName.isNotEmpty()) {
                            append("&school=${Uri.encode(schoolName)}")
                        }
                    }
                    RankingType.DISTRICT -> {
                        if (districtName.isNotEmpty()) {
                            append("&district=${Uri.encode(districtName)}")
                        }
                    }
                    RankingType.NATIONAL -> {
                        // ไม่ต้องใส่พารามิเตอร์เพิ่มเติม
                    }
                }
                if (grade > 0) {
                    append("&grade=$grade")
                }
            }
            
            Log.d("WebViewLeaderboard", "กำลังโหลด URL: $url")
            
            // แสดง ProgressBar ก่อนโหลด URL
            progressBar.visibility = View.VISIBLE
            webView.visibility = View.GONE
            
            // โหลด URL
            webView.loadUrl(url)
            
        } catch (e: Exception) {
            // Any exception, such as requireContext throwing while the fragment is detached, is
            // logged and only hides the progress bar.
            Log.e("WebViewLeaderboard", "เกิดข้อผิดพลาดในการตั้งค่า WebView", e)
            progressBar.visibility = View.GONE
        }
    }
    
    /**
     * Before onCreateView, the type is only stored and is used when the view is built. Afterwards,
     * the page is rebuilt and reloaded at once.
     */
    fun setRankingType(type: RankingType) {
        selectedType = type
        if (::webView.isInitialized) {
            setupWebView()
        }
    }
    
    fun refreshData() {
        if (::webView.isInitialized) {
            setupWebView()
        }
    }
}
