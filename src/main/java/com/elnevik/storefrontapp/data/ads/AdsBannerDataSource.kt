/*
 * Supplies the store's advertising banner as a repository response.
 */
package com.elnevik.storefrontapp.data.ads

import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

interface AdsBannerDataSource {
    suspend fun getAdsBanner(): RepoResponse<GenericResponse<AdBanner>>
}
