// Stand-in for the MagicIndicator fork's CommonNavigatorAdapter (com.hsicen.magicindicator, not
// served): gives CommonNavigator its tab count, title views and indicator.
package com.hsicen.magicindicator.abs

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver

abstract class CommonNavigatorAdapter {
    private val observable = DataSetObservable()

    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
    abstract fun getIndicator(context: Context): IPagerIndicator?

    fun notifyDataSetChanged() = observable.notifyChanged()

    fun registerDataSetObserver(observer: DataSetObserver) = observable.registerObserver(observer)

    fun unregisterDataSetObserver(observer: DataSetObserver) = observable.unregisterObserver(observer)
}
