/*
 * Composes a full-size row holding one padded text with two versions: the driver's, from
 * getDriverVersion, and one read from the version.properties resource.
 */
package ru.obmenia.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import driver.MertechPrintScalesDriver

import java.util.Properties

@Composable
fun VersionWindowContent(driver: MutableState<MertechPrintScalesDriver>) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val versionProperties = Properties()
        // The file is loaded again on every recomposition, and use closes the stream; if the
        // resource is missing, load receives null and throws.
        ServiceCoroutineScope::class.java.getResourceAsStream("/version.properties").use { versionProperties.load(it) }
        // A file without a version key shows the fallback text instead.
        val version = versionProperties.getProperty("version") ?: "no version"
        Text(
            "Версия драйвера: ${getDriverVersion(driver)}\nВерсия теста драйвера: $version",
            modifier = Modifier.fillMaxSize().padding(10.dp)
        )
    }
}
