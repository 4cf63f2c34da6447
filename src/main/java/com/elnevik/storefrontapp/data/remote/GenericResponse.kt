package com.elnevik.storefrontapp.data.remote

/** The envelope every endpoint answers with: the payload under "data". */
data class GenericResponse<T>(
    val data: T
)
