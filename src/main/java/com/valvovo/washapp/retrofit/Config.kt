package com.valvovo.washapp.retrofit

object Config {

    private const val DEV = "https://api.service.example:8001"
    private const val TEST = "http://203.0.113.20:8000"
    private var BASE_URL = ""
    private val appMode = AppMode.DEV

    enum class AppMode {
        DEV, TEST, RDS
    }

    fun init(appMode: AppMode) {


        when (appMode) {
            AppMode.RDS -> BASE_URL = "http://203.0.113.10:8000"
            AppMode.DEV -> BASE_URL = DEV
            AppMode.TEST -> BASE_URL = TEST
        }
    }

    /**
     * Each read re-runs init with the fixed appMode, which is DEV. Any earlier init call with
     * another mode is overwritten. The system property washapp.baseUrl, when set, is used instead.
     */
    internal val baseURL: String
        get() {
            init(appMode)
            return System.getProperty("washapp.baseUrl") ?: BASE_URL
        }
}
