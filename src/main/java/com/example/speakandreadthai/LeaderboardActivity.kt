/*
 * Hosts a leaderboard fragment under three tabs for school, district and national rankings.
 * onCreate inflates the layout, adds a new LeaderboardFragment to the container only on first
 * creation, and then builds the tabs. Selecting a tab looks up the fragment currently in the
 * container and, if it is a LeaderboardFragment, tells it which RankingType to show based on the
 * tab's position. Errors during setup and tab switching are logged rather than thrown.
 */
package com.example.speakandreadthai

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout

class LeaderboardActivity : FragmentActivity() {

    /**
     * Assigned only on first creation and never read afterwards. The tab handler looks the
     * fragment up instead, which also finds a fragment the manager restored after recreation.
     */
    private lateinit var leaderboardFragment: LeaderboardFragment
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        try {
            // ตั้งค่า content view
            setContentView(R.layout.activity_leaderboard)
            
            // On recreation the fragment manager restores the fragment, so this block runs only on
            // first creation. The tabs are not restored, so they are set up every time.
            if (savedInstanceState == null) {
                // สร้าง fragment ใหม่
                Log.d("LeaderboardActivity", "กำลังสร้าง LeaderboardFragment")
                // Runs the commit at once, so the fragment is in the container before any tab
                // selection looks for it.
                leaderboardFragment = LeaderboardFragment()
                
                // ใส่ fragment ลงใน container
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, leaderboardFragment)
                    .commit()
                
                // รอให้ fragment ถูกสร้างเสร็จ
                supportFragmentManager.executePendingTransactions()
            }
            
            // ตั้งค่า Tab Layout
            setupTabLayout()
        } catch (e: Exception) {
            // A failure here is only logged, and the activity stays with whatever part of the
            // setup finished.
            Log.e("LeaderboardActivity", "เกิดข้อผิดพลาดใน onCreate", e)
        }
    }
    
    /**
     * Runs on every creation, because the tabs and their listener are not restored with the
     * fragment.
     */
    private fun setupTabLayout() {
        try {
            val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
            
            // ลบแท็บทั้งหมด
            tabLayout.removeAllTabs()
            
            // เพิ่ม tabs
            tabLayout.addTab(tabLayout.newTab().setText("โรงเรียน"))
            // Tab positions follow the order they are added: 0 school, 1 district, 2 national. The
            // when below depends on this order.
            tabLayout.addTab(tabLayout.newTab().setText("เขต"))
            tabLayout.addTab(tabLayout.newTab().setText("ประเทศ"))
            
            // ตั้งค่า tab selection listener
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // The listener is added after the tabs, so the first tab's automatic selection
                // when it was added does not reach here. Only later selections do.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // ค้นหา fragment ที่มีอยู่ปัจจุบัน
                    try {
                        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                        // The check protects against the container holding nothing or another
                        // fragment type, which is logged instead of cast.
                        if (currentFragment is LeaderboardFragment) {
                            // Positions other than 0 to 2 match no branch and change nothing.
                            when (tab.position) {
                                0 -> currentFragment.setRankingType(LeaderboardFragment.Companion.RankingType.SCHOOL)
                                1 -> currentFragment.setRankingType(LeaderboardFragment.Companion.RankingType.DISTRICT)
                                2 -> currentFragment.setRankingType(LeaderboardFragment.Companion.RankingType.NATIONAL)
                            }
                        } else {
                            Log.e("LeaderboardActivity", "Fragment ไม่ใช่ LeaderboardFragment")
                        }
                    } catch (e: Exception) {
                        Log.e("LeaderboardActivity", "เกิดข้อผิดพลาดในการเปลี่ยน tab", e)
                    }
                }
                
                // Reselecting the current tab does nothing, so tapping it again does not reload
                // the rankings.
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        } catch (e: Exception) {
            Log.e("LeaderboardActivity", "เกิดข้อผิดพลาดในการตั้งค่า TabLayout", e)
        }
    }
}
