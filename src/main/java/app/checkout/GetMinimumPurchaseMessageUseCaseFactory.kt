/*
 * Koin definition that builds GetMinimumPurchaseMessageUseCase from AppContextWrapper and the
 * checkout and store data sources, each resolved from the given scope. The parameters are ignored.
 */
package app.checkout

import base.AppContextWrapper
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.store.StoreDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetMinimumPurchaseMessageUseCaseFactory :
    (Scope, ParametersHolder) -> GetMinimumPurchaseMessageUseCase {
    override fun invoke(scope: Scope, params: ParametersHolder): GetMinimumPurchaseMessageUseCase {
        // The scope must hold a definition for all three types, or resolution fails.
        return GetMinimumPurchaseMessageUseCase(
            scope.get(AppContextWrapper::class),
            scope.get(CheckoutDataSource::class),
            scope.get(StoreDataSource::class),
        )
    }
}
