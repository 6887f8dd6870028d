/*
 * Orders command titles by their own title text using natural ordering; a null argument throws
 * NullPointerException.
 */
package ru.obmenia.section.tasks

import ru.obmenia.main.enums.DriverCommandsTitle

class TitleComparator<T> : Comparator<DriverCommandsTitle> {
    override fun compare(p0: DriverCommandsTitle?, p1: DriverCommandsTitle?): Int {
        return compareValues(p0!!.title, p1!!.title)
    }
}
