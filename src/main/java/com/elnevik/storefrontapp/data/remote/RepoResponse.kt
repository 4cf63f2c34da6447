package com.elnevik.storefrontapp.data.remote

import app.extension.MoshiExtensions
import retrofit2.Response

/**
 * A data source's answer: the body of a successful call, or the error that ended it.
 */
sealed class RepoResponse<T> {
    companion object {
        fun <T> create(error: Throwable): RepoErrorResponse<T> = RepoErrorResponse(error)

        /**
         * A successful call with a body gives RepoSuccessResponse. Otherwise 401 gives
         * UnauthorizedException, an error body with a "validation" map gives ValidationException,
         * and anything else an exception with the server's message.
         */
        fun <T> create(response: Response<T>): RepoResponse<T> {
            val body = response.body()
            if (response.isSuccessful && body != null) return RepoSuccessResponse(body)
            if (response.code() == 401) return RepoErrorResponse(UnauthorizedException())
            val error = response.errorBody()?.string()
                ?.let { runCatching { MoshiExtensions.moshi.adapter(ErrorBody::class.java).fromJson(it) }.getOrNull() }
            if (!error?.validation.isNullOrEmpty())
                return RepoErrorResponse(ValidationException(HashMap(error!!.validation!!), error.message))
            return RepoErrorResponse(Exception(error?.message ?: response.message()))
        }
    }

    private class ErrorBody(
        val message: String?,
        val validation: Map<ValidationException.EnumFormValidation, String>?
    )
}

data class RepoSuccessResponse<T>(val body: T) : RepoResponse<T>()

data class RepoErrorResponse<T>(val error: Throwable) : RepoResponse<T>()
