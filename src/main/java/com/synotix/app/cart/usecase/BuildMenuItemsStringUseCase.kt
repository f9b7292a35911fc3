package com.synotix.app.cart.usecase

import com.synotix.models.order.responses.OrderHistory
import javax.inject.Inject

class BuildMenuItemsStringUseCase @Inject constructor() {
    /**
     * The ordered items as one string, e.g. "2 x Burger, 1 x Fries".
     */
    operator fun invoke(history: OrderHistory): String =
        history.items.orEmpty().joinToString(", ") { "${it.quantity} x ${it.name}" }
}
