package com.elnevik.storefrontapp.data.auth

import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

interface AuthDataSource {
    /** The signed-in shopper, or a guest profile; [withLoading] is true when the caller shows its loader. */
    suspend fun getUserProfile(withLoading: Boolean, branchId: String): RepoResponse<GenericResponse<UserProfile>>

    /** Asks the server to send a sign-in code to [phone]. */
    suspend fun loginByPhone(phone: String): RepoResponse<GenericResponse<Any>>

    /** Signs in with the code sent to [phone]; the session is kept for every later call. */
    suspend fun verifyCode(phone: String, code: String): RepoResponse<GenericResponse<UserProfile>>

    /** Ends the session: the app is a guest's again. */
    suspend fun signOut()

    /** Saves the shopper's name, email and phone. */
    suspend fun updateProfile(profile: UserProfile): RepoResponse<GenericResponse<UserProfile>>

    suspend fun changePassword(currentPassword: String, newPassword: String): RepoResponse<GenericResponse<Any>>
}
