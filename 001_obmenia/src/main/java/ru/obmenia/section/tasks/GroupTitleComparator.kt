/*
 * Orders command titles by their group's title using natural ordering; a null argument throws
 * NullPointerException.
 */
package ru.obmenia.section.tasks

import ru.obmenia.main.enums.DriverCommandsTitle

class GroupTitleComparator<T> : Comparator<DriverCommandsTitle> {
    override fun compare(p0: DriverCommandsTitle?, p1: DriverCommandsTitle?): Int {
        return compareValues(p0!!.group.title, p1!!.group.title)
    }
}
