/*
 * Renders a flat list of CountryListItem entries as two kinds of rows: section headers for
 * CountryGroup and tappable country rows for CountryItem. getItemViewType maps each entry to type
 * 1 or 2, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then
 * casts the entry according to the holder it receives, so these three methods must stay in
 * agreement. A tap on a country row passes that row's CountryCode to onClickItem.
 */
package com.dormelia.salad.account.country

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dormelia.salad.account.R

import app.subscribe.country.CountryCode
import app.subscribe.country.CountryGroup
import app.subscribe.country.CountryItem
import app.subscribe.country.CountryListItem

class CountryAdapter(val listItems: List<CountryListItem>, val onClickItem: (CountryCode) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = listItems.size

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a CountryGroup gets type 2, so the bind step will cast it to
        // CountryItem.
        return if (listItems[position] is CountryGroup) 1 else 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listItems[position]
        when (holder) {
            is CountryAdapter.GroupHolder -> {
                item as CountryGroup
                holder.itemView.findViewById<TextView>(R.id.tvCountryGroup).text = item.groupName
            }
            is CountryAdapter.ItemHolder -> {
                item as CountryItem
                holder.itemView.findViewById<TextView>(R.id.tvCountryName).text =
                    item.country.countryName
                holder.itemView.findViewById<TextView>(R.id.tvCountryCode).text =
                    "+${item.country.countryCode}"
                // The listener is set again on every bind, so a recycled row reports the entry it
                // currently shows rather than an earlier one.
                holder.itemView.setOnClickListener {
                    onClickItem(item.country)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Every view type other than 1 becomes an item row.
        return if (viewType == 1) {
            GroupHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_country_group, parent, false)
            )
        } else {
            ItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false)
            )
        }
    }

    class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
