/*
 * Builds the navigation action to the product details page. The product id is carried under the
 * "productId" argument. The outer class cannot be created, so the action is made only through the
 * companion factory.
 */
package fashion.details

import android.os.Bundle
import androidx.navigation.NavDirections
import com.makane.superchickenjo.R

class ProductDetailsNavDirections private constructor() {

    /**
     * Being a data class, two actions for the same id are equal.
     */
    private data class ActionToProductDetailsPage(val productId: Int) : NavDirections {
        override fun getActionId() = R.id.action_to_product_details_page

        override fun getArguments() = Bundle().apply { putInt("productId", productId) }
    }

    companion object {
        fun actionToProductDetailsPage(productId: Int): NavDirections = ActionToProductDetailsPage(productId)
    }
}
