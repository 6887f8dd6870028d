/*
 * Moves the product catalogue between the scale, local JSON files and the editable Compose state
 * that the product section shows. An import pulls the scale's items file into a working folder and
 * parses it into a ProductTableData. Each JSON record becomes a row of MutableState fields, with
 * dates reduced to bare digits and weights scaled by 1000. Writing reverses those conversions and
 * rebuilds the file in one string. Other functions copy one edited row into a driver command on
 * the task list, keep CSV import templates in a fixed JSON file, match product images on the scale
 * by code or PLU, and compute EAN-13 check digits.
 */
package ru.obmenia.section.products

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import com.google.gson.GsonBuilder
import driver.DriverParams
import java.io.File
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.folderDialog
import ru.obmenia.main.changeRequestResult
import ru.obmenia.main.comparisonProductImageBy
import ru.obmenia.main.dbSchemaVersion
import ru.obmenia.main.defaultProductsImageScaleFolder
import ru.obmenia.main.getProgramParam
import ru.obmenia.main.driverWrapper.getContentsListFromFolder
import ru.obmenia.main.driverWrapper.getFile
import ru.obmenia.main.driverWrapper.priceInKopecks
import ru.obmenia.main.driverWrapper.sendFile
import ru.obmenia.main.enums.BarcodeElements
import ru.obmenia.main.enums.ComparisonProductImageType
import ru.obmenia.main.enums.DriverCommandsTitle
import ru.obmenia.main.enums.FileDialogType
import ru.obmenia.main.enums.JsonProductParams
import ru.obmenia.main.enums.LabelFormatType
import ru.obmenia.main.enums.PrefixType
import ru.obmenia.main.enums.ProductType
import ru.obmenia.main.enums.ProgramParams
import ru.obmenia.main.enums.ScaleWorkingFileType
import ru.obmenia.main.enums.ShelfLifeTypes
import ru.obmenia.main.enums.SupportedBarcodeType
import ru.obmenia.main.resString
import ru.obmenia.section.barcode.BarcodeClasses
import ru.obmenia.section.barcode.BarcodeJsonClasses
import ru.obmenia.section.barcode.convertOldTypeBarcodeToNew
import ru.obmenia.section.barcode.getBarcodeJsonString
import ru.obmenia.section.files.ContentType
import ru.obmenia.section.files.FileStatus
import ru.obmenia.section.files.appDataLocation
import ru.obmenia.section.files.productImagesLocation
import ru.obmenia.section.files.productsDataLocation
import ru.obmenia.section.products.classes.CSVTemplate
import ru.obmenia.section.products.classes.CSVTemplateForJSON
import ru.obmenia.section.products.classes.CSVTemplateParam
import ru.obmenia.section.products.classes.CSVTemplateParamForJSON
import ru.obmenia.section.products.classes.Category
import ru.obmenia.section.products.classes.CategoryData
import ru.obmenia.section.products.classes.LabelTemplate
import ru.obmenia.section.products.classes.LabelTemplateData
import ru.obmenia.section.products.classes.LotOfProduct
import ru.obmenia.section.products.classes.LotOfProductData
import ru.obmenia.section.products.classes.Message
import ru.obmenia.section.products.classes.MessageData
import ru.obmenia.section.products.classes.Product
import ru.obmenia.section.products.classes.ProductData
import ru.obmenia.section.products.classes.ProductFileClass
import ru.obmenia.section.products.classes.ProductRate
import ru.obmenia.section.products.classes.ProductRateData
import ru.obmenia.section.products.classes.ProductSectionInfo
import ru.obmenia.section.products.classes.ProductTableData
import ru.obmenia.section.tasks.CommandInfo
import ru.obmenia.section.tasks.ParamInfo
import ru.obmenia.section.tasks.TasksSectionInfo

/**
 * Replaces the whole product table with the scale's current items file; the previous table is only
 * overwritten when the transfer returns 0 and reports a received path.
 */
fun importFromScale(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>
) {
    // The working folder is wiped first, so a file left by an earlier import can never be parsed
    // as this one.
    val workingDirectory = productsDataLocation
    File(workingDirectory).deleteRecursively()

    // getFile writes the local path of the received file into this state, which is how the caller
    // learns where the JSON landed.
    val filePath = mutableStateOf("")
    val result = getFile(
        ScaleWorkingFileType.JSON_ITEMS,
        workingDirectory,
        receivedFilePath = filePath
    )

    // The transfer result is reported whether or not it succeeded; parse errors are reported
    // separately below under the file-opening title.
    changeRequestResult(
        scope,
        connectData,
        resString.importFromScale,
        result
    )

    if (result == 0 && filePath.value != "") {
        // Only the value of the returned state is kept, and the table state object held by
        // productSection stays the same.
        productSection.value.productTable.value = readJsonProductFile(
            filePath.value
        ) {
            // Called with the exception message if parsing throws part-way; rows added before the
            // failure are still in the table that gets assigned.
            changeRequestResult(
                scope,
                connectData,
                resString.fileOpening,
                null,
                it
            )
        }.value
    }
}

/**
 * Parses a products JSON file into a fresh ProductTableData. A missing file yields an empty table
 * with no error callback, and any exception is reported through ifError rather than thrown.
 */
fun readJsonProductFile(
    filePath: String,
    ifError: (String) -> Unit
): MutableState<ProductTableData> {
    // A new state is built on every call, so callers never share lists with a previously loaded
    // table.
    val data = mutableStateOf(ProductTableData())
    val file = File(filePath)

    if (file.exists()) {
        try {
            val fileData = file.readText()
            // setVersion makes Gson honour @Since and @Until annotations against dbSchemaVersion,
            // so fields outside the current schema version are skipped.
            val jData: ProductFileClass = GsonBuilder().setVersion(dbSchemaVersion.value)
                .create().fromJson(fileData, ProductFileClass::class.java)

            // Each section is sorted by its id before being added, so the table order does not
            // depend on the order in the file.
            jData.categories.sortedBy { it.idCategory }.forEach {
                data.value.categories.add(
                    CategoryData(
                        idCategory = mutableStateOf(it.idCategory.toString()),
                        name = mutableStateOf(it.name)
                    )
                )
            }

            // A null template name becomes an empty string here; writeJsonProductFile turns an
            // empty name back into null.
            jData.labelTemplates.sortedBy { it.id }.forEach {
                data.value.labelTemplates.add(
                    LabelTemplateData(
                        id = mutableStateOf(it.id),
                        name = mutableStateOf(it.name ?: ""),
                        height = mutableStateOf(it.height.toString()),
                        deleted = mutableStateOf(it.deleted)
                    )
                )
            }

            jData.messages.sortedBy { it.id }.forEach {
                data.value.messages.add(
                    MessageData(
                        id = mutableStateOf(it.id.toString()),
                        value = mutableStateOf(it.value),
                        deleted = mutableStateOf(it.deleted)
                    )
                )
            }

            // Dates of rates are copied unchanged, unlike lot and product dates, which are
            // stripped to digits.
            jData.productRates.sortedBy { it.idProduct }.forEach {
                data.value.productRates.add(
                    ProductRateData(
                        idProduct = mutableStateOf(it.idProduct),
                        startDate = mutableStateOf(it.startDate),
                        updateDate = mutableStateOf(it.updateDate),
                        rate = mutableStateOf(it.rate)
                    )
                )
            }

            // Lots are sorted by product code rather than by their own id.
            jData.lotsOfProduct.sortedBy { it.productCode }.forEach {
                // shelfLifeDateTime holds a date and an optional time separated by a space. For
                // example "01-02-24 12-30" yields shelf-life date "010224" and time "1230", while
                // a null value gives empty strings for both.
                val sl = it.shelfLifeDateTime?.split(' ')

                data.value.lotsOfProduct.add(
                    LotOfProductData(
                        id = mutableStateOf(it.id),
                        productCode = mutableStateOf(it.productCode.toString()),
                        manufactureDate = mutableStateOf(
                            readJsonProductFileFixDate(it.manufactureDate)
                        ),
                        shelfLifeDate = mutableStateOf(
                            readJsonProductFileFixDate(
                                if (sl != null && sl.isNotEmpty()) sl[0] else ""
                            )
                        ),
                        shelfLifeTime = mutableStateOf(
                            readJsonProductFileFixDate(
                                if (sl != null && sl.size > 1) sl[1] else ""
                            )
                        )
                    )
                )
            }

            // Product conversion, including barcode parsing and weight scaling, is delegated to
            // convertJsonProductToProductData.
            jData.products.sortedBy { it.code }.forEach {
                data.value.products.add(
                    convertJsonProductToProductData(it)
                )
            }
        } catch (ex: Throwable) {
            // A Throwable of any kind is caught, so a malformed file or a failing conversion never
            // reaches the caller.
            ifError(ex.message.toString())
        }
    }

    // Returned even after an error, holding whatever was added before the exception.
    return data
}

/**
 * Serialises the editable table back into a products JSON file at filePath. All conversion happens
 * before anything is written, so a failure leaves any existing file untouched and is reported
 * through ifError.
 */
fun writeJsonProductFile(
    data: MutableState<ProductTableData>,
    filePath: String,
    ifError: (String) -> Unit,
) {
    try {
        // Builds plain JSON classes from the state objects; the same order of sections is then
        // passed to ProductFileClass.
        val categories = arrayListOf<Category>()
        data.value.categories.forEach {
            categories.add(
                Category(
                    idCategory = it.idCategory.value.toInt(),
                    name = it.name.value
                )
            )
        }

        val messages = arrayListOf<Message>()
        data.value.messages.forEach {
            messages.add(
                Message(
                    id = it.id.value.toInt(),
                    value = it.value.value,
                    deleted = it.deleted.value
                )
            )
        }

        // An empty template name is written as null, mirroring the read side, which maps null to
        // an empty string.
        val labelTemplates = arrayListOf<LabelTemplate>()
        data.value.labelTemplates.forEach {
            val v = it.name.value
            labelTemplates.add(
                LabelTemplate(
                    id = it.id.value,
                    name = if (v != "") v else null,
                    height = it.height.value.toInt(),
                    deleted = it.deleted.value
                )
            )
        }

        val productRates = arrayListOf<ProductRate>()
        data.value.productRates.forEach {
            productRates.add(
                ProductRate(
                    idProduct = it.idProduct.value,
                    startDate = it.startDate.value,
                    updateDate = it.updateDate.value,
                    rate = it.rate.value
                )
            )
        }

        // Lot dates are rebuilt from six digits, and the time from six or four digits, before
        // being joined.
        val lotOfProduct = arrayListOf<LotOfProduct>()
        data.value.lotsOfProduct.forEach {
            // writeJsonProductFileFixDate returns null unless the text has exactly six characters.
            val shelfLifeDate = writeJsonProductFileFixDate(it.shelfLifeDate.value)
            val shelfLifeTime = writeJsonProductFileFixTime(it.shelfLifeTime.value)

            // The product code falls back to 0 when it does not parse, unlike products, where
            // toInt throws.
            lotOfProduct.add(
                LotOfProduct(
                    id = it.id.value,
                    productCode = it.productCode.value.toIntOrNull() ?: 0,
                    manufactureDate = writeJsonProductFileFixDate(it.manufactureDate.value),
                    shelfLifeDateTime =
                    if (shelfLifeDate != null && shelfLifeTime != null) "$shelfLifeDate $shelfLifeTime"
                    else shelfLifeDate
                )
            )
        }

        // Weights held as thousandths are divided by 1000 here, so a tare of "250" is written as
        // 0.25 and read back as 250.
        val products = arrayListOf<Product>()
        data.value.products.forEach {
            // Empty text fields become null so they are omitted or null in the JSON rather than
            // written as empty strings.
            products.add(
                Product(
                    id = it.id.value,
                    code = it.code.value.toInt(),
                    pluNumber = it.pluNumber.value.toIntOrNull(),
                    name = it.name.value,
                    price = it.price.value.toDouble(),
                    labelTemplate = it.labelTemplate.value.toIntOrNull(),
                    barcodeStructure = getBarcodeJsonString(it.barcodeStructures),
                    shelfLife = it.shelfLife.value.toIntOrNull(),
                    tare = it.tare.value.toDoubleOrNull()?.div(1000),
                    pieceWeight = it.pieceWeight.value.toDoubleOrNull()?.div(1000),
                    manufactureDate = writeJsonProductFileFixDate(it.manufactureDate.value),
                    information = it.information.value.run { if (this != "") this else null },
                    type = it.type.value.run { if (this != "") this.toInt() else null },
                    barcodePrefixType = it.barcodePrefixType.value?.name,
                    rostestCode = it.rostestCode.value.run { if (this != "") this else null },
                    sellByDate = writeJsonProductFileFixDate(it.shelfLifeDate.value),
                    category = it.category.value.run { if (this != "") this.toInt() else null },
                    productType = it.productType.value.jsonCode,
                    deleted = it.deleted.value,
                    message = it.message.value.run { if (this != "") this.toInt() else null },
                    discountPrice = it.discountPrice.value.toDoubleOrNull(),
                    labelDiscountTemplate = it.labelDiscountTemplate.value.toIntOrNull(),
                    wrappingType = it.wrappingType.value.toIntOrNull(),
                    gtin = it.gtin.value,
                    buttonNumber = it.buttonNumber.value.toIntOrNull(),
                    minWeight = it.minWeight.value.toDoubleOrNull()?.div(1000),
                    maxWeight = it.maxWeight.value.toDoubleOrNull()?.div(1000),
                    learningModeEnabled = it.learningModeEnabled.value,
                    shelfLifeType = it.shelfLifeType.value?.name,
                )
            )
        }

        // All six sections are written together, so the file always contains every section even
        // when a list is empty.
        val jData: ProductFileClass =
            ProductFileClass(
                categories = categories,
                labelTemplates = labelTemplates,
                messages = messages,
                productRates = productRates,
                products = products,
                lotsOfProduct = lotOfProduct
            )

        // The same schema version is used as on read, so annotated fields are written under the
        // same rules.
        val jsonDataString = GsonBuilder().setVersion(dbSchemaVersion.value)
            .create().toJson(jData)

        // Parent folders are created when the file is new; writeText then replaces any previous
        // content.
        if (!File(filePath).exists()) {
            File(filePath).parentFile.mkdirs()
            File(filePath).createNewFile()
        }
        File(filePath).writeText(jsonDataString)
    } catch (ex: Throwable) {
        // A null exception message is reported as an empty string.
        ifError(ex.message ?: "")
    }
}

/**
 * Saves every CSV import template to CSV_Template.json in the app data folder. Each parameter is
 * stored by its enum name together with the column number and column name it is read from.
 */
fun writeTemplateFile(
    data: List<CSVTemplate>,
    ifError: (String) -> Unit,
) {
    try {
        val jsonData = arrayListOf<CSVTemplateForJSON>()

        data.forEach {
            val value = it.name.value
            jsonData.add(
                CSVTemplateForJSON(
                    id = it.id,
                    name = value,
                    paramList = it.paramList.map { param ->
                        CSVTemplateParamForJSON(
                            param = param.param.name,
                            gettingColumnNumber = param.gettingColumnNumber.value,
                            gettingColumnName = param.gettingColumnName.value
                        )
                    }
                )
            )
        }

        val jsonDataString = GsonBuilder().setVersion(dbSchemaVersion.value)
            .create().toJson(jsonData)

        // The path is fixed, and readTemplateFile loads from the same location.
        val prodFilePath = appDataLocation + "CSV_Template.json"
        if (!File(prodFilePath).exists()) {
            File(prodFilePath).parentFile.mkdirs()
            File(prodFilePath).createNewFile()
        }
        File(prodFilePath).writeText(jsonDataString)
    } catch (ex: Throwable) {
        ifError(ex.message ?: "")
    }
}

/**
 * Loads CSV templates from CSV_Template.json into data, sorted by id. A missing file leaves data
 * unchanged.
 */
fun readTemplateFile(
    data: MutableList<CSVTemplate>,
    ifError: (String) -> Unit
) {
    val file = File(appDataLocation + "CSV_Template.json")

    if (file.exists()) {
        try {
            val fileData = file.readText()
            // The whole file is parsed before data is cleared, so a parse failure keeps the
            // current templates.
            val jData: Array<CSVTemplateForJSON> = GsonBuilder().setVersion(dbSchemaVersion.value)
                .create().fromJson(fileData, Array<CSVTemplateForJSON>::class.java)

            data.clear()
            // Each template is built in its own try block, so one bad entry is reported and
            // skipped while the rest still load.
            jData.sortedBy { it.id }.forEach { it ->
                try {
                    // Parameters whose stored name no longer matches a JsonProductParams entry are
                    // dropped before the lookup, which is what makes the non-null assertion hold.
                    data.add(
                        CSVTemplate(
                            id = it.id,
                            name = mutableStateOf(it.name),
                            paramList = it.paramList
                                .filter { item -> JsonProductParams.findByName(item.param) != null }
                                .map { p ->
                                    CSVTemplateParam(
                                        param = JsonProductParams.findByName(p.param)!!,
                                        gettingColumnNumber = mutableStateOf(
                                            p.gettingColumnNumber ?: ""
                                        ),
                                        gettingColumnName = mutableStateOf(
                                            p.gettingColumnName ?: ""
                                        )
                                    )
                                }
                                .toMutableList()
                        )
                    )
                } catch (ex: Throwable) {
                    ifError(ex.message ?: "")
                }
            }
        } catch (ex: Throwable) {
            // Reports read or parse failures of the whole file.
            ifError(ex.message ?: "")
        }
    }
}

/**
 * Appends an add-product driver command to the task list, filling each input parameter from the
 * edited row. The barcode structure comes from the barcodes argument, not from the row's own list.
 */
fun addProductToTasks(
    data: ProductData,
    barcodes: List<BarcodeClasses>,
    tasksSection: MutableState<TasksSectionInfo>
) {
    // Every parameter of the command starts as a new ParamInfo state, and only those whose driver
    // param matches a branch below get a value; parameters the command lacks are skipped, because
    // their filter finds nothing.
    val command = DriverCommandsTitle.ADD_PRODUCT_TO_JSON_DATA.command
    val paramList = command.commandInputList
        .map { p -> ParamInfo(mutableStateOf(p)) }.toMutableStateList()

    paramList.filter { it.param.value == DriverParams.ITEM_CODE }.forEach {
        it.value.value = data.code.value
    }
    paramList.filter { it.param.value == DriverParams.PLU_NUMBER }.forEach {
        it.value.value = data.pluNumber.value
    }
    paramList.filter { it.param.value == DriverParams.NAME_FIRST_UTF8 }.forEach {
        it.value.value = data.name.value
    }
    paramList.filter { it.param.value == DriverParams.ROSTEST_UTF8 }.forEach {
        it.value.value = data.rostestCode.value
    }
    paramList.filter { it.param.value == DriverParams.PRICE }.forEach {
        // Sent in kopecks, so "12.5" is sent as "1250".
        it.value.value = priceInKopecks(data.price.value)
    }
    paramList.filter { it.param.value == DriverParams.DISCOUNT_PRICE }.forEach {
        it.value.value = priceInKopecks(data.discountPrice.value)
    }
    // Empty numeric fields such as tare, piece weight, message and min or max weight are sent as
    // "0" rather than as blank.
    paramList.filter { it.param.value == DriverParams.TARE }.forEach {
        it.value.value = if (data.tare.value == "") "0" else data.tare.value
    }
    // The driver receives the numeric code of the product type, while the JSON file stores its
    // jsonCode.
    paramList.filter { it.param.value == DriverParams.GOODS_TYPE }.forEach {
        it.value.value = data.productType.value.code.toString()
    }
    paramList.filter { it.param.value == DriverParams.PIECE_WEIGHT }.forEach {
        it.value.value = if (data.pieceWeight.value == "") "0" else data.pieceWeight.value
    }
    paramList.filter { it.param.value == DriverParams.GROUP_CODE }.forEach {
        it.value.value = data.category.value
    }
    paramList.filter { it.param.value == DriverParams.MESSAGE_NUMBER }.forEach {
        it.value.value = if (data.message.value == "") "0" else data.message.value
    }
    paramList.filter { it.param.value == DriverParams.SHELF_LIFE_IN_DAYS }.forEach {
        it.value.value = data.shelfLife.value
    }
    // Six-digit dates are split into pairs, so "010224" is sent as "01 02 24"; an empty date is
    // sent as "00 00 00".
    paramList.filter { it.param.value == DriverParams.SHELF_LIFE_DATE }.forEach {
        it.value.value =
            if (data.shelfLifeDate.value == "") "00 00 00" else data.shelfLifeDate.value.chunked(2)
                .joinToString(" ")
    }
    paramList.filter { it.param.value == DriverParams.MANUFACTURED_DATE }.forEach {
        it.value.value =
            if (data.manufactureDate.value == "") "00 00 00" else data.manufactureDate.value.chunked(
                2
            )
                .joinToString(" ")
    }
    // Checks for the text "null" because convertJsonProductToProductData stores a missing label
    // template as the string form of a null Int.
    paramList.filter { it.param.value == DriverParams.LABEL_FORMAT }.forEach {
        it.value.value = if (data.labelTemplate.value == "null") "0" else data.labelTemplate.value
    }
    paramList.filter { it.param.value == DriverParams.LABEL_FORMAT_FOR_DISCOUNT }.forEach {
        it.value.value = data.labelDiscountTemplate.value
    }
    // The barcode list is serialised to the same JSON string format that is used in the products
    // file.
    paramList.filter { it.param.value == DriverParams.JSON_BARCODE_STRUCTURE }.forEach {
        it.value.value = getBarcodeJsonString(barcodes)
    }
    // An unset prefix type is sent as an empty string rather than as a code.
    paramList.filter { it.param.value == DriverParams.PREFIX_BC_TYPE }.forEach {
        it.value.value = data.barcodePrefixType.value?.code?.toString() ?: ""
    }
    paramList.filter { it.param.value == DriverParams.MIN_WEIGHT }.forEach {
        it.value.value = if (data.minWeight.value == "") "0" else data.minWeight.value
    }
    paramList.filter { it.param.value == DriverParams.MAX_WEIGHT }.forEach {
        it.value.value = if (data.maxWeight.value == "") "0" else data.maxWeight.value
    }
    paramList.filter { it.param.value == DriverParams.WRAPPING_TYPE }.forEach {
        it.value.value = data.wrappingType.value
    }
    paramList.filter { it.param.value == DriverParams.GTIN }.forEach {
        it.value.value = data.gtin.value
    }
    paramList.filter { it.param.value == DriverParams.BUTTON_NUMBER }.forEach {
        it.value.value = data.buttonNumber.value
    }
    paramList.filter { it.param.value == DriverParams.SHELF_LIFE_TYPE }.forEach {
        it.value.value = data.shelfLifeType.value?.name ?: ""
    }
    // The tri-state flag maps true to "1", false to "0" and null to an empty string.
    paramList.filter { it.param.value == DriverParams.LEARNING_MODE_ENABLED }.forEach {
        it.value.value = if (data.learningModeEnabled.value == true) "1"
        else if (data.learningModeEnabled.value == false) "0"
        else ""
    }

    // The command is only queued here; nothing is sent to the scale by this function.
    tasksSection.value.commandsList.add(
        CommandInfo(
            command = mutableStateOf(command),
            commandInputList = paramList
        )
    )
}

/**
 * Queues an add-category command carrying the category id as the group code, together with its
 * name.
 */
fun addCategoryToTasks(
    data: CategoryData,
    tasksSection: MutableState<TasksSectionInfo>
) {
    val command = DriverCommandsTitle.ADD_CATEGORY_TO_JSON_DATA.command
    val paramList = command.commandInputList
        .map { p -> ParamInfo(mutableStateOf(p)) }.toMutableStateList()

    paramList.filter { it.param.value == DriverParams.GROUP_CODE }.forEach {
        it.value.value = data.idCategory.value
    }
    paramList.filter { it.param.value == DriverParams.CATEGORY_NAME }.forEach {
        it.value.value = data.name.value
    }

    tasksSection.value.commandsList.add(
        CommandInfo(
            command = mutableStateOf(command),
            commandInputList = paramList
        )
    )
}

/**
 * Queues an add-message command built from the message number and its text.
 */
fun addMessageToTasks(
    data: MessageData,
    tasksSection: MutableState<TasksSectionInfo>
) {
    val command = DriverCommandsTitle.ADD_MESSAGE_TO_JSON_DATA.command
    val paramList = command.commandInputList
        .map { p -> ParamInfo(mutableStateOf(p)) }.toMutableStateList()

    paramList.filter { it.param.value == DriverParams.MESSAGE_NUMBER }.forEach {
        it.value.value = data.id.value
    }
    // Real line breaks are sent as the two characters backslash and n, so "a" followed by a
    // newline and "b" becomes a\nb on a single line.
    paramList.filter { it.param.value == DriverParams.MESSAGE_STRING_UTF8 }.forEach {
        it.value.value = data.value.value.replace("\n", "\\n")
    }

    tasksSection.value.commandsList.add(
        CommandInfo(
            command = mutableStateOf(command),
            commandInputList = paramList
        )
    )
}

/**
 * Queues an add-lot command. Empty dates and times are sent as empty strings, unlike the product
 * command, which sends "00 00 00".
 */
fun addLotOfProductToTasks(
    data: LotOfProductData,
    tasksSection: MutableState<TasksSectionInfo>
) {
    val command = DriverCommandsTitle.ADD_LOT_OF_PRODUCT_TO_JSON_DATA.command
    val paramList = command.commandInputList
        .map { p -> ParamInfo(mutableStateOf(p)) }.toMutableStateList()

    paramList.filter { it.param.value == DriverParams.ITEM_CODE }.forEach {
        it.value.value = data.productCode.value
    }
    // Values are split into two-character groups, so a time of "1230" is sent as "12 30".
    paramList.filter { it.param.value == DriverParams.MANUFACTURED_DATE }.forEach {
        it.value.value =
            if (data.manufactureDate.value == "") "" else data.manufactureDate.value.chunked(2)
                .joinToString(" ")
    }
    paramList.filter { it.param.value == DriverParams.SHELF_LIFE_DATE }.forEach {
        it.value.value =
            if (data.shelfLifeDate.value == "") "" else data.shelfLifeDate.value.chunked(2)
                .joinToString(" ")
    }
    paramList.filter { it.param.value == DriverParams.SHELF_LIFE_TIME }.forEach {
        it.value.value =
            if (data.shelfLifeTime.value == "") "" else data.shelfLifeTime.value.chunked(2)
                .joinToString(" ")
    }

    tasksSection.value.commandsList.add(
        CommandInfo(
            command = mutableStateOf(command),
            commandInputList = paramList
        )
    )
}

/**
 * Refreshes the scale image list and sets each product's imagePath to the matching image file. A
 * product is matched when its code or PLU, as chosen by comparisonProductImageBy, equals the file
 * name without extension.
 */
fun fillProductImageInfo(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productSection: MutableState<ProductSectionInfo>
) {
    // Fills productImagesInfo in the table state, which the matching loop below reads.
    getProductsImageList(
        scope,
        connectData,
        productSection.value.productTable.value.productImagesInfo
    )

    // Every path is cleared first, so products whose image is gone end up with no image.
    productSection.value.productTable.value.products.forEach { e -> e.imagePath.value = "" }

    // Files are applied in list order, so when two files share a base name such as 123.png and
    // 123.jpg, the later one in the list sets the path.
    productSection.value.productTable.value.productImagesInfo.forEach { file ->
        productSection.value.productTable.value.products.filter { f ->
            file.nameWithoutExtension == when(comparisonProductImageBy.value){
                ComparisonProductImageType.CODE -> f.code.value
                ComparisonProductImageType.PLU -> f.pluNumber.value
            }
        }.forEach { e -> e.imagePath.value = file.path }
    }
}

/**
 * Lists the scale's product image folder into productImagesInfo, keeping only files whose
 * extension appears in the IMAGE_EXTENSION_PRIORITY parameter.
 */
fun getProductsImageList(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    productImagesInfo: MutableList<File> = mutableStateListOf()
){
    val list = mutableStateListOf<ContentType>()
    getContentsListFromFolder(
        defaultProductsImageScaleFolder.value,
        list,
        scope,
        connectData
    )

    // The target list is cleared after the folder listing, so it always reflects only this call.
    productImagesInfo.clear()

    // The parameter is split on "/", so a value such as "png/jpg" would allow png and jpg; the
    // comparison with File.extension is case-sensitive.
    val ext = getProgramParam(ProgramParams.IMAGE_EXTENSION_PRIORITY).split("/")
    list.map { File(it.name.value) }.filter { it.extension in ext }.forEach {
        productImagesInfo.add(it)
    }
}

/**
 * Downloads the single image that belongs to comparisonNumber from the scale on an IO coroutine.
 * The local path is reported through imagePath, the scale path through scaleImagePath, and
 * progress through imageDownloading.
 */
fun getProductImage(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    comparisonNumber: MutableState<String>,
    imagePath: MutableState<String>,
    imageDownloading: MutableState<Boolean>,
    scaleImagePath: MutableState<String> = mutableStateOf("")
){
    // Cleared at once, so the old image disappears before the download finishes.
    imagePath.value = ""
    // No download is attempted when notBroadcastModeCheck returns false.
    if (connectData.value.notBroadcastModeCheck()) {
        scope.launch(Dispatchers.IO) {
            imageDownloading.value = true

            // delete removes the folder only when it is empty; deleteRecursively below clears it
            // completely before the download.
            File(productImagesLocation).delete()

            val productImagesList = mutableStateListOf<File>()
            getProductsImageList(
                scope, connectData, productImagesList
            )

            // Only files whose base name equals comparisonNumber are candidates, for example
            // 123.png and 123.bmp for the number "123".
            val productImagesListFiltered = productImagesList.filter {
                it.nameWithoutExtension == comparisonNumber.value
            }

            // pick the first extension from the priority list that is present among the found images
            val ext = getProgramParam(ProgramParams.IMAGE_EXTENSION_PRIORITY).split("/")
            val extensionFilter = mutableStateOf("")
            run finder@{
                ext.forEach { format ->
                    if (productImagesListFiltered.map { m -> m.extension }.contains(format)) {
                        extensionFilter.value = format
                        return@finder
                    }
                }
            }

            File(productImagesLocation).deleteRecursively()
            // Picks the candidate with the preferred extension; when extensionFilter stayed empty,
            // nothing matches and the else branch clears both paths.
            val file =
                productImagesListFiltered.firstOrNull { it.extension == extensionFilter.value }

            if (file != null) {
                scaleImagePath.value = file.path
                // The scale path is passed with forward slashes, while scaleImagePath keeps the
                // path as listed.
                getFile(
                    ScaleWorkingFileType.FILE,
                    productImagesLocation,
                    file.path.replace('\\', '/'),
                    receivedFilePath = imagePath
                )
            } else {
                imagePath.value = ""
                scaleImagePath.value = ""
            }

            imageDownloading.value = false
        }
    }
}

/**
 * Lets the user pick a jpg, png or bmp file, copies it under the name comparisonNumber plus its
 * extension, and uploads the copy to the scale's image folder. Runs on an IO coroutine only while
 * connected.
 */
fun sendProductImage(
    scope: CoroutineScope,
    connectData: MutableState<ScaleConnectData>,
    comparisonNumber: MutableState<String>,
    imagePath: MutableState<String>,
    currentDirectory: MutableState<String> = mutableStateOf(""),
    scaleImagePath: MutableState<String> = mutableStateOf("")
){
    if (connectData.value.isConnected.value) {
        scope.launch(Dispatchers.IO) {

            val files = mutableListOf<FileStatus>()
            // files is filled by the dialog, and only the first selected file is used.
            folderDialog(
                files,
                mutableStateOf(""),
                FileDialogType.OPEN_FILE,
                currentDirectory,
                filter = listOf(
                    FileNameExtensionFilter("jpg", "jpg"),
                    FileNameExtensionFilter("png", "png"),
                    FileNameExtensionFilter("bmp", "bmp")
                )
            )

            if (files.isNotEmpty()) {
                // For example, number "123" and a chosen photo.png give productImagesLocation
                // followed by 123.png.
                val newPath = productImagesLocation + comparisonNumber.value +
                        '.' + files[0].file.value.extension

                val fileNewPath = File(newPath)
                // The old copy is removed first, because copyTo with overwrite set to false throws
                // when the target already exists.
                if(fileNewPath.exists()){
                    fileNewPath.delete()
                }
                files[0].file.value.copyTo(fileNewPath, false)

                if (fileNewPath.exists()) {
                    val result = sendFile(
                        ScaleWorkingFileType.FILE,
                        newPath,
                        defaultProductsImageScaleFolder.value,
                    )

                    // Both paths are updated only after a transfer result of 0, so a failed upload
                    // leaves the previous image shown.
                    if (result == 0) {
                        imagePath.value = newPath
                        // The scale path is joined with a backslash.
                        scaleImagePath.value =  defaultProductsImageScaleFolder.value + '\\' +
                                comparisonNumber.value + '.' + files[0].file.value.extension
                    }
                }
            }
        }
    }
}

/**
 * True when the field used for image matching is filled in, which is what getProductImage and
 * sendProductImage compare against.
 */
fun comparisonNumberEnabled(data: ProductData): Boolean {
    return when(comparisonProductImageBy.value){
        ComparisonProductImageType.CODE -> data.code.value != ""
        ComparisonProductImageType.PLU -> data.pluNumber.value != ""
    }
}

/**
 * Removes dashes and dots, so "01-02-24" and "01.02.24" both become "010224"; null gives an empty
 * string.
 */
private fun readJsonProductFileFixDate(date: String?): String {
    return date?.replace("-", "")?.replace(".", "") ?: ""
}

/**
 * Turns six characters into three dash-separated pairs, "010224" into "01-02-24"; any other length
 * gives null.
 */
private fun writeJsonProductFileFixDate(v: String): String? {
    return if (v.length != 6) null
    else "${v.substring(0, 2)}-${v.substring(2, 4)}-${v.substring(4, 6)}"
}

/**
 * Computes the EAN-13 check digit of the given digits: positions 1, 3, 5 and so on add with weight
 * 1, positions 2, 4, 6 and so on with weight 3. Empty input returns null, and a non-digit
 * character throws from digitToInt.
 */
fun calculationEAN13CheckSum(str: String): Int? {
    if (str == "") return null
    val oddNumbers = mutableStateOf(0) //нечетные разряды
    val evenNumbers = mutableStateOf(0) //четные разряды

    str.forEachIndexed { index, c ->
        if ((index + 1) % 2 != 0) {
            oddNumbers.value += c.digitToInt()
        } else {
            evenNumbers.value += c.digitToInt()
        }
    }

    // For "000000000001" the only 1 is at position 12 (even), so the sum is 3 and the result is
    // (10 - 3) % 10 = 7; a sum ending in 0 gives 0 rather than 10.
    return (10 - (evenNumbers.value * 3 + oddNumbers.value) % 10) % 10
}

/**
 * Formats a six-character time as "12-30-45" and a four-character time as "12-30"; other lengths
 * give null, and the date is then written without a time.
 */
private fun writeJsonProductFileFixTime(v: String): String? {
    return when (v.length) {
        6 -> "${v.substring(0, 2)}-${v.substring(2, 4)}-${v.substring(4, 6)}"
        4 -> "${v.substring(0, 2)}-${v.substring(2, 4)}"
        else -> null
    }
}

/**
 * True only for a 13-character string whose last digit equals the check digit computed from the
 * first twelve; "0000000000017" passes, and any other length returns false.
 */
fun checkEAN13CheckSum(str: String): Boolean {
    if(str.length == 13){
        val calculatedCheckSum = calculationEAN13CheckSum(str.substring(0, 12))
        // A non-digit at the last position throws rather than returning false.
        val checkSum = str[12].digitToInt()

        return calculatedCheckSum != null && checkSum == calculatedCheckSum
    } else{
        return false
    }
}

/**
 * Same stripping as readJsonProductFileFixDate, used for the product manufacture and sell-by
 * dates.
 */
private fun convertJsonProductToProductDataFixDateFormat(date: String?): String {
    return date?.replace("-", "")?.replace(".", "") ?: ""
}

/**
 * Builds an editable ProductData row from one JSON product. Weights are scaled to thousandths and
 * dates stripped to digits, and an older barcode format is accepted through the catch branch.
 */
fun convertJsonProductToProductData(
    item: Product
): ProductData {
    val barcodes = try {
        // The barcode structure is first read as a JSON array; text that is not such an array
        // throws and goes to the catch branch.
        if (item.barcodeStructure != null) {
            val jData: List<BarcodeJsonClasses> =
                GsonBuilder().create().fromJson(
                    item.barcodeStructure,
                    Array<BarcodeJsonClasses>::class.java
                ).toList()
            // Entries without a type, or with a type SupportedBarcodeType does not know, are
            // dropped, so the list can end up empty.
            jData.filter {
                it.type != null && SupportedBarcodeType.getByCode(it.type) != null
            }.map {
                // A number that does not parse defaults to 1.
                BarcodeClasses(
                    number = mutableStateOf(it.number.toIntOrNull() ?: 1),
                    structure = mutableStateOf(it.structure),
                    type = mutableStateOf(SupportedBarcodeType.getByCode(it.type!!)!!)
                )
            }.toMutableList()
        } else {
            // A missing structure gives one default barcode entry.
            mutableListOf(BarcodeClasses())
        }
    } catch (ioe: Throwable) {
        // fall back to the old barcode structure format
        val barcodeStructure =
            if (item.barcodeStructure != "STATIC") item.barcodeStructure.run {
                // A non-STATIC value is converted from the older structure syntax; STATIC becomes
                // a single TEXT element holding staticBarcodeValue.
                convertOldTypeBarcodeToNew(this ?: "")
            }
            else "@{${BarcodeElements.TEXT.name}:${item.staticBarcodeValue}}"

        // Only STATIC structures use staticBarcodeType, and an unknown code falls back to EAN_13.
        val barcodeType =
            if (item.barcodeStructure == "STATIC" && item.staticBarcodeType != null) {
                SupportedBarcodeType.getByCode(item.staticBarcodeType) ?: SupportedBarcodeType.EAN_13
            } else SupportedBarcodeType.EAN_13

        mutableListOf(
            BarcodeClasses(
                structure = mutableStateOf(barcodeStructure),
                type = mutableStateOf(barcodeType)
            )
        )
    }

    // The older marking weight fills the field first, and minWeight overrides it when present; 0.5
    // becomes "500", and toInt drops any fraction below one thousandth.
    val minWeight = mutableStateOf(
        if (item.minMarkingWeight != null) (item.minMarkingWeight * 1000).toInt().toString() else ""
    )
    if (item.minWeight != null) minWeight.value = (item.minWeight * 1000).toInt().toString()

    val maxWeight = mutableStateOf(
        if (item.maxMarkingWeight != null) (item.maxMarkingWeight * 1000).toInt().toString() else ""
    )
    if (item.maxWeight != null) maxWeight.value = (item.maxWeight * 1000).toInt().toString()

    // shelfLife falls back to shelfLifeInDays, a null labelTemplate is stored as the text "null",
    // and a productType that ProductType cannot map makes the non-null assertion throw.
    return ProductData(
        imagePath = mutableStateOf(""),
        id = mutableStateOf(item.id),
        code = mutableStateOf(item.code.toString()),
        pluNumber = mutableStateOf(item.pluNumber?.toString() ?: ""),
        name = mutableStateOf(item.name),
        price = mutableStateOf(item.price.toString()),
        labelTemplate = mutableStateOf(item.labelTemplate.toString()),
        barcodeStructures = barcodes,
        shelfLife = mutableStateOf(
            item.shelfLife?.toString() ?: item.shelfLifeInDays?.toString() ?: ""
        ),
        tare = mutableStateOf(
            item.tare?.let { (it * 1000).toInt().toString() } ?: ""
        ),
        pieceWeight = mutableStateOf(
            item.pieceWeight?.let { (it * 1000).toInt().toString() } ?: ""
        ),
        manufactureDate = mutableStateOf(
            convertJsonProductToProductDataFixDateFormat(item.manufactureDate)
        ),
        information = mutableStateOf(item.information ?: ""),
        type = mutableStateOf(item.type?.toString() ?: ""),
        barcodePrefixType = mutableStateOf(
            item.barcodePrefixType?.let { PrefixType.findByName(it) }
        ),
        rostestCode = mutableStateOf(item.rostestCode ?: ""),
        shelfLifeDate = mutableStateOf(
            convertJsonProductToProductDataFixDateFormat(item.sellByDate)
        ),
        category = mutableStateOf(item.category?.toString() ?: ""),
        productType = mutableStateOf(ProductType.getByJSONOrNull(item.productType)!!),
        deleted = mutableStateOf(item.deleted),
        message = mutableStateOf(item.message?.toString() ?: ""),
        minWeight = minWeight,
        maxWeight = maxWeight,
        discountPrice = mutableStateOf(item.discountPrice?.toString() ?: ""),
        labelDiscountTemplate = mutableStateOf(item.labelDiscountTemplate?.toString() ?: ""),
        wrappingType = mutableStateOf(item.wrappingType?.toString() ?: ""),
        gtin = mutableStateOf(item.gtin?.toString() ?: ""),
        buttonNumber = mutableStateOf(item.buttonNumber?.toString() ?: ""),
        learningModeEnabled = mutableStateOf(item.learningModeEnabled),
        shelfLifeType = mutableStateOf(item.shelfLifeType?.let { ShelfLifeTypes.findByName(it) }),
    )
}

/**
 * Builds the display name of a label template number. For "5" this gives numberOfLabel followed by
 * 5 and, when LabelFormatType knows the code, ": " plus its title.
 */
fun getLabelName(number: MutableState<String>): String{
    val v = number.value.toIntOrNull()
    // Zero, empty or non-numeric input all fall through to the default format title.
    return if (v != null && v != 0){
        val type = LabelFormatType.findByFirstCode(v)
        val c = type?.title
        resString.numberOfLabel + v + (if(c != null) ": $c" else "")
    } else {
        LabelFormatType.DEFAULT.title
    }
}
