/*
 * A no-argument action that does nothing when invoked.
 */
package ru.obmenia.elements

internal object AnimationMenuButtonAction : () -> Unit {
    override fun invoke() = Unit
}
