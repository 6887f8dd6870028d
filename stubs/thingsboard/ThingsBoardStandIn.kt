// Stand-in for the ThingsBoard server behind the connection dialog's filters: the server can't be
// had, so its assets (regions, store formats, stores with their region, departments) are read from a
// data file. Setting: Java system property `thingsboard.assets` = path of a JSON file; by default the
// classpath resource /thingsboard-assets.json. The file is a JSON array of
// {"id", "name", "type", "region"} objects (all four given), type one of REGION, STORE_FORMAT,
// STORE, DEPARTMENT; region = the region's name for a STORE, "" otherwise.
package thingsboard

import com.google.gson.Gson
import java.io.File

/** One ThingsBoard asset; [region] is the region name of a STORE, "" otherwise. */
data class ThingsBoardAssetRecord(val id: String, val name: String, val type: String, val region: String = "")

object ThingsBoardStandIn {
    private val all: List<ThingsBoardAssetRecord> by lazy {
        val text = System.getProperty("thingsboard.assets")?.let { File(it).readText() }
            ?: ThingsBoardStandIn::class.java.getResource("/thingsboard-assets.json")?.readText()
            ?: "[]"
        Gson().fromJson(text, Array<ThingsBoardAssetRecord>::class.java).toList()
    }

    /** Assets of one type: "REGION", "STORE_FORMAT", "STORE" or "DEPARTMENT". */
    fun assets(type: String): List<ThingsBoardAssetRecord> = all.filter { it.type == type }
}
