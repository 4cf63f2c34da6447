/*
 * Koin definition that builds StoreInfoUseCase with the StoreDataSource resolved from the given
 * scope. The parameters are never read.
 */
package app.checkout

import com.elnevik.storefrontapp.data.store.StoreDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StoreInfoUseCaseFactory : (Scope, ParametersHolder) -> StoreInfoUseCase {
    override fun invoke(scope: Scope, params: ParametersHolder): StoreInfoUseCase {
        return StoreInfoUseCase(
            scope.get(StoreDataSource::class)
        )
    }
}
