/*
 * Builds a tab of four stacked dropdown rows, each bound to one caller-owned MutableState<String>.
 * A row shows that state's current text as its value. Its menu is filled by an items object that
 * receives the shared ThingsBoardConnectModel and the filters that list may write. Each items
 * object is given its row's expanded state.
 */
package ru.obmenia.main.connect.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.obmenia.elements.customButtonForList
import ru.obmenia.main.enums.AppButtonsIcon
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.resString
import ru.obmenia.modelData.connect.ThingsBoardConnectModel

/**
 * Вкладка ThingsBoard окна подключения: четыре фильтра (регион → формат → магазин → отдел).
 * Состояния фильтров создаёт окно один раз; у каждого меню свой expanded.
 */
@Composable
fun thingsBoardTab(
    filterRegion: MutableState<String>,
    filterStoreFormat: MutableState<String>,
    filterStore: MutableState<String>,
    filterStoreDepartment: MutableState<String>
) {
    // remember keeps one model instance while the tab stays in composition, so all four lists
    // share it instead of a new model being built on each recomposition.
    val tb = remember { ThingsBoardConnectModel() }
    Column(modifier = Modifier.fillMaxSize().padding(top = 10.dp)) {
        filterRow(resString.region, filterRegion) {
            // The region list receives all four filters, matching the reset a region pick
            // performs. with puts the items object in scope so its Content runs inside the menu's
            // column with this row's expanded state.
            with(AssetRegionDropdownItems(tb, filterStoreDepartment, filterStore, filterStoreFormat, filterRegion)) { Content(it) }
        }
        filterRow(resString.storeFormat, filterStoreFormat) {
            with(StoreFormatDropdownItems(tb, filterStoreDepartment, filterStore, filterStoreFormat)) { Content(it) }
        }
        filterRow(resString.store, filterStore) {
            // The store list is given the region filter plus the store and department filters; the
            // format filter is not passed to it.
            with(AddressAssetDropdownItems(tb, filterRegion, filterStoreDepartment, filterStore)) { Content(it) }
        }
        filterRow(resString.storeDepartment, filterStoreDepartment) {
            with(StoreDepartmentDropdownItems(tb, filterStoreDepartment)) { Content(it) }
        }
    }
}

/**
 * A filter row is a 56 dp button showing the current filter value under its title, with a dropdown
 * menu anchored to it.
 */
@Composable
private fun filterRow(title: String, filter: MutableState<String>, items: @Composable ColumnScope.(MutableState<Boolean>) -> Unit) {
    // Each call remembers its own flag, so opening one row's menu leaves the other three closed.
    val expanded = remember { mutableStateOf(false) }
    // Padding is applied before background, so the grey fill covers 51 dp and leaves a 5 dp gap of
    // the parent background between rows.
    Box(modifier = Modifier.fillMaxWidth().height(56.dp).padding(bottom = 5.dp).background(AppColors.LIGHT_GRAY.value)) {
        customButtonForList(
            text = filter.value,
            label = title,
            iconLeft = { Icon(AppButtonsIcon.ARROW_DROP_DOWN.icon, contentDescription = null, tint = AppColors.DARK_GRAY.value) },
            onClick = { expanded.value = true }
        )
        // Dismissing the menu by clicking outside only resets the flag; the filter value is left
        // unchanged.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.width(IntrinsicSize.Max)
        ) {
            // The state object itself is passed, not its value, so item code can write false to
            // close the menu after a pick.
            items(expanded)
        }
    }
}
