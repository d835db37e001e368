package detail

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Posts a form to the content server; the answer, or null when the request fails. */
fun postForm(url: String, params: Map<String, String>): String? =
    try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Only values are URL-encoded: id=7 and msg "a b" give "id=7&msg=a+b".
        val body = params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        // An error status makes inputStream throw an IOException, so the result is null then too.
        connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
    } catch (e: IOException) {
        null
    }
