/*
 * Declares the Retrofit calls to one script endpoint: a POST that uploads a ScoreData body and
 * decodes an ApiResponse, and a GET that asks for rankings, optionally filtered by grade, school
 * or district.
 */
package com.example.speakandreadthai

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GoogleSheetsService {
    @POST("macros/s/YOUR_DEPLOYMENT_ID/exec")
    suspend fun uploadScore(@Body scoreData: ScoreData): ApiResponse
    
    @GET("macros/s/YOUR_DEPLOYMENT_ID/exec")
    suspend fun getRankings(
        @Query("action") action: String = "getRankings",
        @Query("grade") grade: Int? = null,
        @Query("school") school: String? = null,
        @Query("district") district: String? = null
    ): Response<RankingsResponse>
}
