package app.checkout

import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.store.StoreDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProfileUseCaseFactory : (Scope, ParametersHolder) -> ProfileUseCase {
    /**
     * StoreInfoUseCase must also resolve from this scope, for example through
     * StoreInfoUseCaseFactory. The parameters are not read.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ProfileUseCase {
        return ProfileUseCase(
            scope.get(StoreInfoUseCase::class),
            scope.get(AuthDataSource::class),
            scope.get(StoreDataSource::class)
        )
    }
}
