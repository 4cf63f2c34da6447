/*
 * Koin definition that builds CreateOrderUseCase from the checkout, basket and store data sources
 * and DisableNextBtnUseCase, all resolved from the given scope. The parameters are never read.
 */
package app.checkout

import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.store.StoreDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CreateOrderUseCaseFactory :
    (Scope, ParametersHolder) -> CreateOrderUseCase {
    override fun invoke(scope: Scope, params: ParametersHolder): CreateOrderUseCase {
        // Resolution fails if any of these four types has no definition in the scope.
        return CreateOrderUseCase(
            scope.get(CheckoutDataSource::class),
            scope.get(BasketDataSource::class),
            scope.get(StoreDataSource::class),
            scope.get(DisableNextBtnUseCase::class),
        )
    }
}
