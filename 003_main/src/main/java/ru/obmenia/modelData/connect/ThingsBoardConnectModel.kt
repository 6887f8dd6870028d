package ru.obmenia.modelData.connect

import thingsboard.ThingsBoardAssetRecord
import thingsboard.ThingsBoardStandIn

/**
 * Активы ThingsBoard для фильтров окна подключения: регионы, форматы магазинов, отделы и магазины
 * (адреса) со ссылкой на свой регион. Списки снимаются один раз при создании.
 */
class ThingsBoardConnectModel {
    val assetsRegion: List<ThingsBoardAssetRecord> = ThingsBoardStandIn.assets("REGION")
    val assetsStoreFormat: List<ThingsBoardAssetRecord> = ThingsBoardStandIn.assets("STORE_FORMAT")
    val assetsStoreDepartment: List<ThingsBoardAssetRecord> = ThingsBoardStandIn.assets("DEPARTMENT")
    private val assetsStore: List<ThingsBoardAssetRecord> = ThingsBoardStandIn.assets("STORE")

    /** Магазины выбранного региона (фильтр хранит имя региона); "" — все магазины. */
    fun getAddressAssets(region: String): List<ThingsBoardAssetRecord> =
        if (region == "") assetsStore
        else assetsStore.filter { it.region == region }
}
