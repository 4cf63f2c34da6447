/*
 * Registers three CommonDataSource singletons: a remote one over ApiEndpoints, a local one over
 * SharedPreferences, and an unqualified CommonRepository built from both.
 */
package com.elnevik.storefrontapp.data.common

import android.content.SharedPreferences
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import org.koin.core.qualifier.named
import org.koin.dsl.module

val commonRepositoryModule = module {
    single<CommonDataSource>() {
        // Resolves the remote source first and the local source second, so the qualifier strings
        // here must match the named definitions below exactly.
        CommonRepository(
            get(named("RemoteCommonModule")), get(named("LocalCommonModule"))
        )
    }

    single<CommonDataSource>(named("RemoteCommonModule")) {
        CommonRemoteDataSource(get<ApiEndpoints>())
    }
    single<CommonDataSource>(named("LocalCommonModule")) {
        CommonLocalDataSource(get<SharedPreferences>())
    }
}
