/*
 * Keeps the current movie plan across activity recreation. onSaveInstanceState writes the plan as
 * Moshi JSON into the state bundle, and onCreate parses it back and reloads it into
 * MoviePlanManager. Both steps use the same bundle key, so the spelling of the key must not change
 * in one place only.
 */
package com.dormelia.salad.editor

import android.os.Bundle
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse
import com.squareup.moshi.Moshi
import e.a.a.a.log.AppLog
import app.codec.MoviePlanManager

abstract class BaseRenderActivity @JvmOverloads constructor(
    layoutResID: Int = -1,
) : CoreActivity(layoutResID) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing bundle or a missing key both give an empty string, which skips the restore.
        val rsponseString = savedInstanceState?.getString("MoviePlanRsponse", "") ?: ""
        val moviePlanResponse = if (rsponseString.isNotEmpty()) {
            try {
                val adapter = Moshi.Builder().build().adapter(MoviePlanResponse::class.java)
                adapter.fromJson(rsponseString)
            } catch (e: Exception) {
                AppLog.error("MoviePlanRsponse", "restore movie plan", e)
                null
            }
        } else {
            null
        }
        if (moviePlanResponse != null) {
            AppLog.debug(activityName, "restore movie plan")
            MoviePlanManager.instance.loadSceneGroups(moviePlanResponse)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written when there is no plan, so onCreate finds no key.
        if (MoviePlanManager.instance.hasMoviePlan) {
            val response = MoviePlanManager.instance.requireMoviePlan()
            val adapter = Moshi.Builder().build().adapter(MoviePlanResponse::class.java)
            val jsonRequest = adapter.toJson(response)
            outState.putString("MoviePlanRsponse", jsonRequest)
            AppLog.debug(activityName, "save movie plan to bundle")
        }
    }
}
