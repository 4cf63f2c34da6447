package com.elnevik.storefrontapp.data.remote

/**
 * The envelope every endpoint answers with: the payload under "data", and a message the server
 * may add.
 */
data class GenericResponse<T>(
    val data: T,
    val message: String? = null
)
