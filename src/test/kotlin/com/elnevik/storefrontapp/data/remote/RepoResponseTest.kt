/*
 * Checks how RepoResponse.create sorts Retrofit responses. A success wraps its body. Error
 * responses are mapped by status code to UnauthorizedException, ValidationException or an error
 * that carries the body's message.
 */
package com.elnevik.storefrontapp.data.remote

import com.elnevik.storefrontapp.data.remote.ValidationException.EnumFormValidation
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class RepoResponseTest {
    /**
     * Builds an error response with the given status code and JSON body, then runs it through
     * create.
     */
    private fun error(code: Int, body: String) =
        RepoResponse.create(Response.error<GenericResponse<String>>(code, ResponseBody.create(MediaType.get("application/json"), body)))

    @Test
    fun successBodyAndErrorKinds() {
        assertEquals(RepoSuccessResponse(GenericResponse("ok")), RepoResponse.create(Response.success(GenericResponse("ok"))))
        assertTrue((error(401, "{}") as RepoErrorResponse).error is UnauthorizedException)
        val validation = (error(422, """{"message":"Bad","validation":{"COUPON_CODE":"Unknown coupon"}}""") as RepoErrorResponse).error
        // The validation map is keyed by EnumFormValidation, read from the JSON key COUPON_CODE.
        assertEquals("Unknown coupon", (validation as ValidationException).validation[EnumFormValidation.COUPON_CODE])
        // A 409 keeps the body's message on the error.
        assertEquals("Out of stock", (error(409, """{"message":"Out of stock"}""") as RepoErrorResponse).error.message)
    }
}
