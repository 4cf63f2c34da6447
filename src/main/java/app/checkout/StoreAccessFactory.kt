/*
 * Koin definition that builds StoreAccess from the AppContextWrapper in the given scope. The
 * parameters are ignored.
 */
package app.checkout

import base.AppContextWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StoreAccessFactory : (Scope, ParametersHolder) -> StoreAccess {
    override fun invoke(scope: Scope, params: ParametersHolder): StoreAccess {
        return StoreAccess(
            scope.get(AppContextWrapper::class)
        )
    }
}
