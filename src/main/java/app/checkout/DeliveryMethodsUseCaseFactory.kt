/*
 * Koin definition that builds DeliveryMethodsUseCase with the CheckoutDataSource resolved from the
 * given scope. The parameters are never read.
 */
package app.checkout

import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DeliveryMethodsUseCaseFactory :
    (Scope, ParametersHolder) -> DeliveryMethodsUseCase {
    override fun invoke(scope: Scope, params: ParametersHolder): DeliveryMethodsUseCase {
        return DeliveryMethodsUseCase(
            scope.get(CheckoutDataSource::class)
        )
    }
}
