/*
 * toItemClassAllergenUI keeps only the name; the id is dropped.
 */
package com.synotix.models.configuration.allergen

data class Allergen(
    val id: Int,
    val name: String,
)

data class ItemClassAllergenUI(
    val name: String,
)

fun toItemClassAllergenUI(allergen: Allergen) = ItemClassAllergenUI(name = allergen.name)
