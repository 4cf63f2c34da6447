/*
 * Sends each sign-in and profile call through ApiEndpoints and turns any thrown exception into a
 * RepoResponse built from it, so callers only ever get a response value back. Session state lives
 * only in the preferences under TOKEN. A successful verifyCode writes it, and signOut removes it.
 * No other method reads or changes it, so the token exists from a successful verifyCode until the
 * next signOut.
 */
package com.elnevik.storefrontapp.data.auth

import android.content.SharedPreferences
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse

/** Signs in by phone code and keeps the session token where the network module reads it. */
class AuthRemoteDataSource(
    private val endpoints: ApiEndpoints,
    private val preferences: SharedPreferences
) : AuthDataSource {

    /**
     * withLoading plays no part here; only branchId reaches the request.
     */
    override suspend fun getUserProfile(withLoading: Boolean, branchId: String): RepoResponse<GenericResponse<UserProfile>> {
        return try {
            RepoResponse.create(endpoints.getUserProfile(branchId))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun loginByPhone(phone: String): RepoResponse<GenericResponse<Any>> {
        return try {
            RepoResponse.create(endpoints.loginByPhone(mapOf("phone" to phone)))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun verifyCode(phone: String, code: String): RepoResponse<GenericResponse<UserProfile>> {
        return try {
            // The server's data holds both a token and a profile. Both branches are rebuilt so the
            // caller gets a GenericResponse<UserProfile> and never sees the token.
            when (val response = RepoResponse.create(endpoints.verifyCode(mapOf("phone" to phone, "code" to code)))) {
                is RepoSuccessResponse -> {
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so a request made right after this already finds the token.
                    preferences.edit().putString(TOKEN, response.body.data.token).apply()
                    // Only the profile is handed back; any other fields of the server's
                    // GenericResponse are not carried over.
                    RepoSuccessResponse(GenericResponse(response.body.data.profile))
                }
                is RepoErrorResponse -> RepoErrorResponse(response.error)
            }
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun signOut() {
        try {
            endpoints.signOut()
        } catch (e: Exception) {
            // Signed out on the device all the same.
        }
        // The token is removed after the server call whether that call succeeded or threw, so the
        // device is signed out even when offline.
        preferences.edit().remove(TOKEN).apply()
    }

    override suspend fun updateProfile(profile: UserProfile): RepoResponse<GenericResponse<UserProfile>> {
        return try {
            RepoResponse.create(endpoints.updateProfile(profile))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun changePassword(currentPassword: String, newPassword: String): RepoResponse<GenericResponse<Any>> {
        return try {
            // The map keys "current" and "new" become the field names of the request body.
            RepoResponse.create(endpoints.changePassword(mapOf("current" to currentPassword, "new" to newPassword)))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    companion object {
        /** The preference that holds the session token. */
        const val TOKEN = "auth_token"
    }
}
