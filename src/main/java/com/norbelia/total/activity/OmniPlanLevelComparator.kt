/*
 * Sorts items by descending level; every compared element must be an OmniPlanItem, whatever the
 * type argument.
 */
package com.norbelia.total.activity

import com.norbelia.total.bean.OmniPlanItem

// Orders plans by level, highest first.
internal class OmniPlanLevelComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val la = (a as OmniPlanItem).level
        val lb = (b as OmniPlanItem).level
        return lb.compareTo(la)
    }
}
