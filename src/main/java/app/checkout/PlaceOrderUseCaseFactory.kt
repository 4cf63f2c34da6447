/*
 * Koin definition that builds PlaceOrderUseCase from the checkout, basket and store data sources
 * and an OrderValidator, all taken from the given scope. The parameters are ignored.
 */
package app.checkout

import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.store.StoreDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlaceOrderUseCaseFactory : (Scope, ParametersHolder) -> PlaceOrderUseCase {
    override fun invoke(scope: Scope, params: ParametersHolder): PlaceOrderUseCase {
        // OrderValidator must also be defined in the scope, or resolution fails.
        return PlaceOrderUseCase(
            scope.get(CheckoutDataSource::class),
            scope.get(BasketDataSource::class),
            scope.get(StoreDataSource::class),
            scope.get(OrderValidator::class),
        )
    }
}
