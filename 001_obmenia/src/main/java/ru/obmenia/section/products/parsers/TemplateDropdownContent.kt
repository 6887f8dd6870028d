/*
 * Fills a column with template choices, two fixed entries followed by one per CSV template, each
 * click writing an integer code into selectedTemplate.
 */
package ru.obmenia.section.products.parsers

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.obmenia.elements.largeCustomDropdownMenuItem
import ru.obmenia.main.resString
import ru.obmenia.section.products.classes.CSVTemplate

@Composable
internal fun ColumnScope.templateDropdownContent(
    selectedTemplate: MutableState<Int>,
    expanded: MutableState<Boolean>,
    csvTemplateList: List<CSVTemplate>,
) {
    // Code 0 is stored for the default template entry.
    largeCustomDropdownMenuItem(
        resString.defaultTemplate,
        onClick = { selectedTemplate.value = 0 },
        expanded = expanded,
    )
    // Code -1 is stored for the digiQLoadCsv entry.
    largeCustomDropdownMenuItem(
        resString.digiQLoadCsv,
        onClick = { selectedTemplate.value = -1 },
        expanded = expanded,
    )
    // Each template writes its own id; an empty list leaves only the two fixed entries.
    csvTemplateList.forEach { csvTemplate ->
        largeCustomDropdownMenuItem(
            csvTemplate.name.value,
            onClick = { selectedTemplate.value = csvTemplate.id },
            expanded = expanded,
        )
    }
}
