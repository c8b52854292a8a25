/*
 * Builds a country calling-code picker and returns the chosen code to the caller. onCreate turns
 * each region supported by the PhoneValidator phone util into a CountryCode named in the device
 * language. It buckets the codes by a one-letter key kept in sorted order, sorts inside each
 * bucket, and flattens the buckets into header and country entries for CountryAdapter. Tapping a
 * country sets RESULT_OK with the code in the "result" extra and finishes the activity.
 */
package com.dormelia.salad.account.country

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormelia.salad.account.R
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.widgets.TitleView

import app.subscribe.country.CountryCode
import app.subscribe.country.CountryCodeComparator
import app.subscribe.country.CountryGroup
import app.subscribe.country.CountryItem
import app.subscribe.country.CountryListItem
import app.subscribe.country.PhoneValidator
import app.main.lib.core.text.PinyinUtils
import com.common.ui.ext.dp
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import java.util.Collections
import java.util.Locale
import java.util.TreeMap

class CountryCodeSelectActivity : CoreActivity(R.layout.account_country_code_select_activity) {

    /**
     * Pads the title by the left, top and right safe insets and grows its height by the top inset, e.g. a 24px inset
     * gives dp(48) + 24.
     */
    override fun onSafeInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<TitleView>(R.id.titleView)?.setPadding(left, top, right, 0)
        findViewById<TitleView>(R.id.titleView)?.apply {
            // Writing layoutParams back, rather than only changing the height, makes the view
            // request a new layout with the new height.
            val layoutParams = layoutParams
            layoutParams.height = 48.dp + top
            this.layoutParams = layoutParams
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var countries = mutableListOf<CountryCode>()
        val numberUtil = PhoneValidator.getPhoneUtil()
        val supportRegions = Collections.unmodifiableSet(numberUtil.supportedRegions)
        val curLocale = Locale.getDefault()
        supportRegions.forEach { country ->
            countries.add(
                CountryCode(
                    country,
                    Locale(
                        curLocale.language,
                        country
                    ).displayCountry,
                    numberUtil.getCountryCodeForRegion(country)
                )
            )
        }
        // A TreeMap keeps its keys sorted, so the groups appear in the list in key order.
        val countryMap: MutableMap<String, MutableList<CountryCode>> = TreeMap()
        countries.forEach {
            // Chinese locales group by the first pinyin letter of the displayed name; other
            // locales group by the first letter of the region code, e.g. "FR" goes under "F".
            val key = if (curLocale.language == Locale.CHINESE.language) {
                pinyinFirstLetter(it.countryName)
            } else {
                it.country.substring(0, 1).uppercase(Locale.US)
            }
            if (!countryMap.containsKey(key)) {
                countryMap[key] = mutableListOf()
            }
            countryMap[key]!!.add(it)
        }
        countryMap.values.forEach { list ->
            if (list.size > 1) {
                list.sortWith(CountryCodeComparator())
            }
        }
        val items = mutableListOf<CountryListItem>()
        countryMap.forEach { group ->
            items.add(CountryGroup(group.key))
            // Three calling codes get their display names replaced by string resources. This
            // happens after grouping and sorting, so it does not change where those entries sit.
            group.value.forEach {
                when (it.countryCode) {
                    852 -> it.countryName = getString(R.string.country_xianggang)
                    853 -> it.countryName = getString(R.string.country_aomen)
                    886 -> it.countryName = getString(R.string.country_taiwan)
                }
                items.add(CountryItem(it))
            }
        }
        findViewById<RecyclerView>(R.id.countryList).layoutManager =
            LinearLayoutManager(this@CountryCodeSelectActivity)
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<RecyclerView>(R.id.countryList)!!, OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
        // The click callback returns the calling code as an Int extra under "result" and closes
        // the picker.
        val adapter = CountryAdapter(items, { country ->
            setResult(Activity.RESULT_OK, Intent().apply {
                val code = country.countryCode
                putExtra("result", code)
            })
            finish()
        })
        findViewById<RecyclerView>(R.id.countryList).adapter = adapter
    }

    /**
     * Returns the uppercase first letter of the pinyin for the name's first character. The name
     * must be non-empty.
     */
    private fun pinyinFirstLetter(name: String?): String {
        var letter = if (name.isNullOrEmpty()) {
            null
        } else {
            val s = name[0].toString()
            if (s.isEmpty()) {
                null
            } else {
                val pinyin = StringBuilder()
                val arr = s.toCharArray()
                // Each CJK character in the range has a fixed-width pinyin entry in the table
                val chartBaseNum = 6
                for (charElement in arr) {
                    val code = charElement.code
                    // A character in this range is looked up as a fixed 6-character slice of the
                    // pinyin table, trimmed of padding. For example, 0x4E01 gives index 1, which
                    // is the slice from 6 to 12.
                    if (code >= 0x4E00 && code <= 0x9FA5) {
                        val index = code - 0x4E00
                        pinyin.append(
                            PinyinUtils.pinyinTable.substring(
                                index * chartBaseNum,
                                index * chartBaseNum + chartBaseNum
                            ).trim()
                        )
                    } else {
                        // A character outside the range is kept as it is, so a Latin name is keyed
                        // by its own first letter.
                        pinyin.append(charElement)
                    }
                    pinyin.append("")
                }
                pinyin.toString()
            }
        }
        letter = letter!!.substring(0, 1)
        return letter.uppercase(Locale.US)
    }
}
