package ru.obmenia.main.enums

import ru.obmenia.main.resString

/**
 * Tabs are shown in declaration order.
 */
enum class PredictionSectionTabs(val title: String) {
    DEMONSTRATION(resString.predictionTabDemonstration),
    STATISTIC(resString.predictionTabStatistic)
}
