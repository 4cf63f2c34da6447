package basket

import android.os.Bundle
import androidx.navigation.NavDirections
import com.elnevik.storefrontapp.data.basket.models.CartItem
import com.makane.superchickenjo.R

class CartFragmentDirections private constructor() {
    companion object {
        /** The details of cart item [cartItem] of product [id], to edit it. */
        fun actionBasketToDetails(id: Int, cartItem: CartItem?): NavDirections =
            Directions(R.id.action_basketFragment_to_detailsFragment, Bundle().apply {
                putInt("id", id)
                putParcelable("cartItem", cartItem)
            })
    }
}
