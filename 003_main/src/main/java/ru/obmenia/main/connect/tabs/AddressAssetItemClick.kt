/*
 * Item action usable as a plain () -> Unit. It writes the chosen asset's name into the store
 * filter and empties the department filter, so a department picked under the previous store does
 * not stay selected.
 */
package ru.obmenia.main.connect.tabs

import androidx.compose.runtime.MutableState
import thingsboard.ThingsBoardAssetRecord

/** Выбор магазина (адреса): сбрасывает отдел. */
internal class AddressAssetItemClick(
    private val filterStoreDepartment: MutableState<String>,
    private val filterStore: MutableState<String>,
    private val asset: ThingsBoardAssetRecord
) : () -> Unit {
    override fun invoke() {
        filterStore.value = asset.name
        filterStoreDepartment.value = ""
    }
}
