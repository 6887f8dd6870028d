/*
 * Converts a products backup between its JSON form and editable Compose state. readProductFile
 * parses the JSON into a ProductTableData in which every field is its own mutable state, mostly as
 * text, with each list sorted by its key. writeProductFile does the reverse: it turns the text
 * back into numbers and nulls, then writes the products file and a backup config under
 * unZipLocation. getDBSchemaVersionFromBackupConfigFile reads the schema version kept in such a
 * config. Read and write failures in the two product functions go to changeRequestResult instead
 * of being thrown.
 */
package ru.obmenia.section.products

import ru.obmenia.section.products.classes.*

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.google.gson.GsonBuilder

import driver.MertechPrintScalesDriver

import java.io.File
import java.io.FileInputStream
import java.util.Properties

import kotlinx.coroutines.CoroutineScope

import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.main.BackupContainerData
import ru.obmenia.main.DBSchemaVersionMatching
import ru.obmenia.main.enums.PrefixType
import ru.obmenia.main.enums.ProductType
import ru.obmenia.main.changeRequestResult
import ru.obmenia.section.files.unZipLocation

/**
 * Always returns a new holder. If the file is missing, it stays empty. If parsing fails partway,
 * the lists filled before the failure keep their rows.
 */
fun readProductFile(
    filePath: String,
    classVersion : Double,
    scope: CoroutineScope,
    driver: MutableState<MertechPrintScalesDriver>,
    connectData : MutableState<ScaleConnectData>
): MutableState<ProductTableData> {
    val data : MutableState<ProductTableData> = mutableStateOf(ProductTableData())
    val file = File(filePath)
    if(file.exists()) {

        try {
            val fileData = file.readText()
            // Gson's setVersion makes it skip fields whose @Since or @Until annotations fall
            // outside classVersion, so the same class can read files of several schema versions.
            val jData = GsonBuilder().setVersion(classVersion).create().fromJson(fileData, ProductFileClass::class.java)

            // Ids and numbers become strings because the table edits every cell as text. The
            // writer parses them back with toInt, so they must stay numeric.
            for (it in jData.categories.sortedBy { it.idCategory }) {
                data.value.categories.add(
                        CategoryData(
                                mutableStateOf(it.idCategory.toString()),
                                mutableStateOf(it.name)
                        )
                )
            }

            for (it in jData.labelTemplates.sortedBy { it.id }) {
                data.value.labelTemplates.add(
                        LabelTemplateData(
                                mutableStateOf(it.id),
                                mutableStateOf(it.name ?: ""),
                                mutableStateOf(it.height.toString()),
                                mutableStateOf(it.deleted)
                        )
                )
            }

            for (it in jData.messages.sortedBy { it.id }) {
                data.value.messages.add(
                        MessageData(
                                mutableStateOf(it.id.toString()),
                                mutableStateOf(it.value),
                                mutableStateOf(it.deleted),
                                )
                )
            }

            for (it in jData.productRates.sortedBy { it.idProduct }) {
                data.value.productRates.add(
                        ProductRateData(
                                mutableStateOf(it.idProduct),
                                mutableStateOf(it.startDate),
                                mutableStateOf(it.updateDate),
                                mutableStateOf(it.rate),
                        )
                )
            }

            // The name is split on a newline, as the writer joins it. Only the first two pieces
            // are kept, and anything after a second separator is dropped.
            for (it in jData.products.sortedBy { it.code }) {
                // Dashes are stripped so the table holds plain digits, e.g. "12-34-56" becomes
                // "123456". A missing date becomes an empty string.
                val manufactureDate = it.manufactureDate?.replace("-", "") ?: ""
                val sellByDate = it.sellByDate?.replace("-", "") ?: ""
                // A missing shelfLifeInDays becomes "0", which the writer's strict toInt accepts.
                // productType is forced with !!, so a value that getByJSONOrNull does not match
                // throws here and stops loading the remaining products.
                data.value.products.add(
                        ProductData(
                                id = mutableStateOf(it.id),
                                code = mutableStateOf(it.code.toString()),
                                pluNumber = mutableStateOf(it.pluNumber?.toString() ?: ""),
                                name = mutableStateOf(it.name.split("\n")[0]),
                                name2 = mutableStateOf(if(it.name.contains("\n")) it.name.split("\n")[1] else ""),
                                price = mutableStateOf(it.price.toString()),
                                labelTemplate = mutableStateOf(it.labelTemplate?.toString() ?: ""),
                                barcodeStructure = mutableStateOf(it.barcodeStructure ?: ""),
                                shelfLife = mutableStateOf((it.shelfLifeInDays ?: 0).toString()),
                                tare = mutableStateOf(it.tare?.toString() ?: ""),
                                manufactureDate = mutableStateOf(manufactureDate),
                                information = mutableStateOf(it.information ?: ""),
                                type = mutableStateOf(it.type?.toString() ?: ""),
                                barcodePrefixType = mutableStateOf( it.barcodePrefixType?.let { PrefixType.findByName(it) }),
                                rostestCode = mutableStateOf(it.rostestCode?: ""),
                                shelfLifeDate = mutableStateOf(sellByDate),
                                category = mutableStateOf(it.category?.toString() ?: ""),
                                productType = mutableStateOf( ProductType.getByJSONOrNull(it.productType)!!),
                                deleted = mutableStateOf(it.deleted),
                                message = mutableStateOf(it.message?.toString() ?: "")
                        )
                )
            }

        } catch (ex: Throwable) {
            // The error is reported with the exception message only. Rows loaded before the
            // failure are still returned below.
            changeRequestResult(scope, driver, connectData, "Открытие файла ",null, ex.message)
        }

    }
    return data
}

/**
 * Gson's version is fixed at 0.1 here. A missing file, a parse error or an absent dbSchemaVersion
 * field all lead to 0.1 being returned.
 */
fun getDBSchemaVersionFromBackupConfigFile( filePath: String): Double {
    var jData = BackupConfig()
    var file = File(filePath)
    if(file.exists()) {

        try {
            val fileData = file.readText()
            jData = GsonBuilder().setVersion(0.1).create().fromJson(fileData, BackupConfig::class.java)

        } catch (ex: Throwable) {
            println(ex.message)
        }
    }
    return jData.dbSchemaVersion ?: 0.1
}

/**
 * Every list is converted before any file is touched. A cell that fails to parse therefore aborts
 * the write and leaves the existing files as they were.
 */
fun writeProductFile(
    data: MutableState<ProductTableData>,
    scope: CoroutineScope,
    driver: MutableState<MertechPrintScalesDriver>,
    connectData : MutableState<ScaleConnectData>){



    try {
        val categories = ArrayList<Category>()
        data.value.categories.forEach {

            // toInt throws on an empty or non-numeric id, which aborts the whole write.
            categories.add(
                    Category(it.idCategory.value.toInt(), it.name.value)
            )

        }
        val messages = ArrayList<Message>()
        data.value.messages.forEach {

            messages.add(
                    Message(it.id.value.toInt(), it.value.value, it.deleted.value)
            )

        }


        val labelTemplates = ArrayList<LabelTemplate>()
        data.value.labelTemplates.forEach {

            // An empty name is written as null, the reverse of the reader's conversion of null to
            // an empty string.
            labelTemplates.add(
                    LabelTemplate(it.id.value.toInt(), it.name.value.let { x -> if (x == "") null else x },
                            it.height.value.toInt(), it.deleted.value)
            )

        }

        val productRates = ArrayList<ProductRate>()
        data.value.productRates.forEach {

            productRates.add(
                    ProductRate(it.idProduct.value.toInt(),it.startDate.value,it.updateDate.value,it.rate.value)
            )

        }

        val products = ArrayList<Product>()

        data.value.products.forEach {

            // Dates are kept as six digits in the table and written as "xx-xx-xx"
            products.add(
                    Product(
                            id = it.id.value.toInt(),
                            code = it.code.value.toInt(),
                            pluNumber = it.pluNumber.value.toIntOrNull(),
                            name = if (it.name2.value != "") it.name.value + '\n' + it.name2.value else it.name.value,
                            price = it.price.value.toDouble(),
                            labelTemplate = it.labelTemplate.value.toIntOrNull(),
                            barcodeStructure = it.barcodeStructure.value.let{it ->  if(it == "") null else it},
                            shelfLifeInDays = it.shelfLife.value.toInt(),
                            tare = it.tare.value.toDoubleOrNull() ,
                            manufactureDate = it.manufactureDate.value.let {
                                // Only exactly six characters are reformatted, e.g. "123456"
                                // becomes "12-34-56". Any other length, including an empty string,
                                // is written as null, so a date with a missing digit is silently
                                // dropped.
                                if(it.length != 6) null
                                else it.substring(0,2) + '-' + it.substring(2,4) + '-' + it.substring(4,6)
                            },
                            information = it.information.value.let{it ->  if(it == "") null else it},
                            type = it.type.value.let{it ->  if(it == "") null else it.toInt()},
                            barcodePrefixType = it.barcodePrefixType.value?.name,
                            rostestCode = it.rostestCode.value.let{it ->  if(it == "") null else it},
                            sellByDate = it.shelfLifeDate.value.let {
                                // Same six-character rule, applied to the table's shelfLifeDate,
                                // which is stored in the file as sellByDate.
                                if(it.length != 6) null
                                else it.substring(0,2) + '-' + it.substring(2,4) + '-' + it.substring(4,6)
                            },
                            category = it.category.value.let{it ->  if(it == "") null else it.toInt()},
                            productType = it.productType.value.jsonCode,
                            deleted = it.deleted.value,
                            message = it.message.value.let{it ->  if(it == "") null else it.toInt()}
                    )
            )

        }


        // The arguments follow the constructor's order: categories, label templates, messages,
        // rates, then products.
        val jData = ProductFileClass(categories, labelTemplates, messages, productRates, products)


        val props = Properties()
        // This path is relative to the process working directory. Without the file or its
        // db.schema.version key the version is 0.1, the same default the reader uses.
        File("../project.properties").takeIf { it.exists() }?.let { FileInputStream(it).use { s -> props.load(s) } }
        // A non-numeric property value throws here, before anything is written.
        var dbSchemaVersion = props.getProperty("db.schema.version")?.toDouble() ?: 0.1

        // Serialization uses the same version filter as reading, so fields outside dbSchemaVersion
        // are left out of the file.
        var jsonDataString = GsonBuilder().setVersion(dbSchemaVersion).create().toJson(jData)

        // The path is built by plain concatenation, so any separator must already be part of
        // unZipLocation or the file name.
        var prodFilePath = unZipLocation + BackupContainerData.PRODUCTS.fileName

        // writeText can create the file but not missing parent directories, so they are created
        // first.
        if(!File(prodFilePath).exists()) {
            File(prodFilePath).parentFile.mkdirs()
            File(prodFilePath).createNewFile()
        }

        File(prodFilePath).writeText(jsonDataString)

        // The config lists only the products database. It maps the schema version to a database
        // through DBSchemaVersionMatching, and the remaining fields are constants.
        var jConfig = BackupConfig(listOf("DatabaseProducts"),
                DBSchemaVersionMatching.getDBbySchemaVersion(dbSchemaVersion),
                "",
                "Admin",
                "000000",
                "")

        // The config is versioned the same way as the products file, so both describe the same
        // schema.
        var jsonConfigString = GsonBuilder().setVersion(dbSchemaVersion).create().toJson(jConfig)

        var confFilePath = unZipLocation + BackupContainerData.BACKUP_CONFIG.fileName

        if(!File(confFilePath).exists()) {
            File(confFilePath).parentFile.mkdirs()
            File(confFilePath).createNewFile()
        }

        // The products file is already written at this point, so a failure here leaves new
        // products next to the old config.
        File(confFilePath).writeText(jsonConfigString)



    } catch (ex: Throwable) {
        // The error is reported and not rethrown, so callers get no direct signal that the write
        // failed.
        changeRequestResult(scope, driver, connectData, "Запись в файл",null, ex.message)
    }
}
