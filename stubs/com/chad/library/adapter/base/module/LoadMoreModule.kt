// Stand-in for BaseRecyclerViewAdapterHelper's LoadMoreModule (com.chad.library, not served): an
// adapter that implements it gets a loadMoreModule, a footer row that asks for the next page.
package com.chad.library.adapter.base.module

interface LoadMoreModule
