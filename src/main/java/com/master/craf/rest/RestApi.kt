/*
 * Declares Retrofit endpoints that list applications, fetch an app's mods or fields by its path
 * key, and download a file from any URL. The companion's create() builds one cached instance on an
 * OkHttp client that logs full bodies, does not follow redirects, and adds a bearer token header
 * through WebInterceptor. Scalars is registered before Gson, so String and primitive results use
 * it and model classes go to Gson.
 */
package com.master.craf.rest

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

interface RestApi {

    @GET("/api/applications")
    fun getApp(): Call<GetApp>

    @GET("/api/{app}/mods")
    fun getMods(
        @Path("app") app: String
    ): Call<GetMods>

    @GET("/api/{app}/fields")
    fun getFields(
        @Path("app") app: String
    ): Call<GetFields>

    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    companion object {
        @Volatile
        private var INSTANCE: RestApi? = null

        // Retrofit reads this once, when create() builds the instance, while the model getters
        // read it on every access.
        var BASE_URL = "https://api.example"

        fun create(): RestApi {
            if (INSTANCE != null) {
                return INSTANCE!!
            } else {
                synchronized(this) {
                    val logging = HttpLoggingInterceptor()
                    logging.level = HttpLoggingInterceptor.Level.BODY
                    val httpClient = OkHttpClient.Builder()
                    // Any 3xx response is handed back to the caller unchanged rather than
                    // followed.
                    httpClient.followRedirects(false)
                    httpClient.addInterceptor(logging)
                    httpClient.addInterceptor(WebInterceptor("YOUR_API_TOKEN"))
                    val client = httpClient.build()
                    val retrofit = Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build()
                    INSTANCE = retrofit.create(RestApi::class.java)
                    return INSTANCE!!
                }
            }
        }

    }

    /**
     * Every request on this client carries the Authorization header, including downloadFile calls
     * to other hosts.
     */
    class WebInterceptor(var token: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
                .newBuilder()
                .addHeader("Authorization", "Bearer $token")
                .build()
            return chain.proceed(request)
        }

    }
}
