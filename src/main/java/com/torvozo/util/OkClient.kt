/*
 * Wraps one shared OkHttp client that makes three kinds of POST and one redirected GET. The
 * fire-and-forget posts build a text or multipart request and hand it to the private enqueue
 * helper, which only logs failures as its two flags allow. The blocking post turns any outcome
 * into a single "code body" string. The blocking GET copies a WebView request's headers, fetches
 * another URL, and converts the reply into a WebResourceResponse, or null.
 */
package com.torvozo.util

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object OkClient {
    private const val TAG = "OkClient"

    /**
     * The client is built on first use with a 12-second read timeout, and every call in this
     * object shares it.
     */
    val i: OkHttpClient by lazy { OkHttpClient.Builder().readTimeout(12, TimeUnit.SECONDS).build() }

    fun postBlindly(url: String, body: String, logResponseError: Boolean = true, logNetworkError: Boolean = false) {
        val x = Request.Builder().url(url)
                .method("POST", body.toRequestBody(textMediaType))
                .build()
        postBlindly(x, logResponseError, logNetworkError)
    }

    /**
     * The !! cannot fail here, because "text/plain" always parses as a media type.
     */
    val textMediaType = "text/plain".toMediaTypeOrNull()!!

    private fun postBlindly(x: Request, logResponseError: Boolean,
            logNetworkError: Boolean = false) {
        // Enqueue returns at once and the callbacks run later on OkHttp's threads, so the caller
        // never learns the outcome.
        i.newCall(x).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (logNetworkError) {
                    Log.d(TAG, e.toString())
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful && logResponseError) {
                    Log.d(TAG, buildString {
                        append("http req failed: ")
                        append(response.code)
                        append(" ")
                        append(response.message)
                        append("\nUrl: ")
                        append(response.request.url)
                        append("\nResponse body: '")
                        // Reading the body consumes it, and at most 512 characters of it are
                        // logged.
                        append(response.body?.string()?.take(512))
                        append("\'")
                    })
                }
                // Every response is closed, successful or not, so its connection is released.
                response.close()
            }
        })
    }

    /** returns "$code $body" or "000 $error" */
    @Unity
    @JvmStatic
    @Throws(IOException::class)
    fun postBlocking(url: String, contentType: String?, content: String): String {
        val x = Request.Builder().url(url)
                .method("POST", content.toRequestBody(contentType?.toMediaTypeOrNull()))
                .build()
        // Only the call itself is guarded: an IOException becomes a string such as "000 Network
        // Error: java.net.UnknownHostException: ...". Failures while reading the body still
        // propagate, as @Throws declares.
        try {
            i.newCall(x).execute()
        } catch (e: IOException) {
            return "000 Network Error: $e"
        }.use { response ->
            return buildString {
                append(response.code)
                append(" ")
                append(response.body?.string())
            }
        }
    }

    fun postMultipartBlindly(url: String, parts: List<String>,
            logResponseError: Boolean = true, logNetworkError: Boolean = false) {
        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
        // Parts are named part0, part1 and so on by their position, and none of them carries a
        // content type.
        for ((i, part) in parts.withIndex()) {
            val rb = part.toRequestBody(null)
            multipartBody.addPart(Headers.headersOf("Content-Disposition", "form-data; name=\"part$i\""), rb)
        }
        val x = Request.Builder().url(url)
                .method("POST", multipartBody.build())
                .build()
        postBlindly(x, logResponseError, logNetworkError)
    }

    fun tryGetBlocking(request: WebResourceRequest, overrideUrl: String): WebResourceResponse? {
        // Any method other than GET throws IllegalArgumentException.
        require( request.getMethod() == "GET")
        val headers = Headers.Builder().apply {
            for ((key, value) in request.getRequestHeaders()) {
                add(key, value)
            }
        }
        // This local shadows the parameter. It keeps the original headers but replaces the URL
        // with overrideUrl.
        val request = Request.Builder().apply {
            get()
            url(overrideUrl)
            headers(headers.build())
        }.build()

        val response = try {
            i.newCall(request).execute()
        } catch (e: IOException) {
            return null
        }

        // A missing body or content type returns null after closing the response. Past this point
        // the response stays open, because its stream is handed to the WebResourceResponse.
        val body = response.body ?: run { response.close(); return null }
        val contentType = response.header("content-type") ?: run { response.close(); return null }
        val params = contentType.split(";")
        val headersMap = response.headers.toMap()
        val mimeType = params[0]
        // An empty reason phrase, as HTTP/2 gives, is filled in only for codes 200 to 205. Other
        // codes get null and fall through to the short constructor.
        val status = response.message
                .ifEmpty {
                    when (response.code) {
                        200 -> "OK"
                        201 -> "Created"
                        202 -> "Accepted"
                        203 -> "Non-Authoritative Information"
                        204 -> "No Content"
                        205 -> "Reset Content"
                        else -> null
                    }
                }
        // The full constructor is used only when a reason phrase exists, since WebResourceResponse
        // rejects an empty one.
        return if (status != null && status.isNotEmpty()) {
            var encoding: String? = null
            val encodingOrNull = params.getOrNull(1)
            if (encodingOrNull != null) {
                // For "text/html; charset=utf-8", params[1] trims to "charset=utf-8" and the
                // encoding becomes "utf-8". Any other first parameter leaves the encoding null.
                val encodingParam = encodingOrNull.trim().split('=')
                if (encodingParam.getOrNull(0) == "charset") {
                    encoding = encodingParam.getOrNull(1)
                }
            }
            WebResourceResponse(mimeType, encoding,
                    response.code, status, headersMap, body.source().inputStream())
        } else {
            // This form passes no encoding, status code or headers, only the mime type and the
            // stream.
            WebResourceResponse(mimeType, null, body.source().inputStream())
        }
    }
}
