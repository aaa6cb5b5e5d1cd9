package com.example.speakandreadthai

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitClient {
    /**
     * Must end with "/" or Retrofit rejects it. The system property score.server.url points the
     * app (API and ranking pages) at another server, such as the stand-in in stubs/.
     */
    val BASE_URL: String = System.getProperty("score.server.url", "https://script.google.com/")

    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(Interceptor { chain ->
            val original = chain.request()
            val request = original.newBuilder()
                .addHeader("Content-Type", "application/json")
                .build()
            chain.proceed(request)
        })
        .build()

    private val gson: Gson = GsonBuilder()
        .setLenient()
        .create()

    /**
     * Scalars comes before Gson, and Retrofit picks the first converter that accepts a type, so
     * String bodies stay raw text while other types use lenient Gson.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build()

    val googleSheetsService: GoogleSheetsService = retrofit.create(GoogleSheetsService::class.java)
}
