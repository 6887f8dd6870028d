/*
 * Pairs two group-code assignment modes with integer codes and display titles.
 */
package ru.obmenia.main

enum class AssignGroupCode(val code: Int, val title: String) {
    GROUP_CODE(0, "Групповой код"),
    DATE(1, "Дата изготовления товара")
}
