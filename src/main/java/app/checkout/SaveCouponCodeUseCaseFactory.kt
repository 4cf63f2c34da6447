/*
 * Koin definition that builds SaveCouponCodeUseCase with the CheckoutDataSource resolved from the
 * given scope. The parameters are never read.
 */
package app.checkout

import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SaveCouponCodeUseCaseFactory :
    (Scope, ParametersHolder) -> SaveCouponCodeUseCase {
    override fun invoke(scope: Scope, params: ParametersHolder): SaveCouponCodeUseCase {
        return SaveCouponCodeUseCase(
            scope.get(CheckoutDataSource::class)
        )
    }
}
