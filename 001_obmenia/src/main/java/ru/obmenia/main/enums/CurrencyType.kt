/*
 * Maps each numeric currency code to a display symbol, and finds a currency by its code.
 */
package ru.obmenia.main.enums

enum class CurrencyType(val code: Int, val title: String) {
    RUB(0, "₽"),
    USD(1, "$"),
    EUR(2, "€"),
    CNY(3, "元"),
    JPY(4, "¥"),
    AZN(5, "₼"),
    AMD(6, "֏"),
    BYN(7, "Br"),
    KZT(8, "₸"),
    MDL(9, "L"),
    TMT(10, "m"),
    UAH(11, "₴"),
    TJS(12, "с.");

    companion object {
        fun getByCodeOrNull(code: Int): CurrencyType {
            // Any unknown code, such as 99, returns RUB instead of null.
            return entries.find { it.code == code } ?: RUB
        }
    }
}
