/*
 * No-op callback object for places that require a () -> Unit handler.
 */
package ru.obmenia.section.files

private object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
