// Stand-in for Firebase Auth's endpoint URL builder (library not served).
package endpoints

class ApiEndpoints(val baseUrl: String, val requestHelper: Any?) {
    fun buildUrl(path: String, config: Any?): String? = baseUrl + path + if (config == null) "" else "?key=$config"
}
