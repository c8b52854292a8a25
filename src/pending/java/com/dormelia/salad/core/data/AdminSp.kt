/*
 * Holds switches for frame saving, Unity logging and JSON, VIP and user overrides, music,
 * templates and channel, plus a frame rate, host and test id, with b returning "salad_admin". Each
 * property passes a default and a key to a, d or e, and most keys are the first element of an
 * AdminKeys entry. The boolean switches default to false.
 */
package com.dormelia.salad.core.data

import app.admin.AdminKeys
import e.k.a.e_2

object AdminSp : e_2() {
    override fun b(): String {
        return "salad_admin"
    }

    var saveUnityFrame: Boolean by a(
        false,
        AdminKeys.saveUnityFrame.first
    )

    var saveUnityUpdateFrame: Boolean by a(
        false,
        AdminKeys.saveUnityUpdateFrame.first
    )

    var saveUnityRetainFrame: Boolean by a(
        false,
        AdminKeys.saveUnityRetainFrame.first
    )

    var saveDecodeFrame: Boolean by a(
        false,
        AdminKeys.saveDecodeFrame.first
    )

    var saveEncodeFrame: Boolean by a(
        false,
        AdminKeys.saveEncodeFrame.first
    )

    var skipVipCheck: Boolean by a(
        false,
        AdminKeys.skipVipCheck.first
    )

    var forceOldUser: Boolean by a(
        false,
        AdminKeys.forceOldUser.first
    )
    /**
     * Defaults to 0, like the switches keyed through AdminKeys.
     */
    var fps: Int by d(
        0,
        AdminKeys.fps.first
    )



    var mockUid: Boolean by a(
        false,
        AdminKeys.mockUid.first
    )

    var unitySaveJson: Boolean by a(
        false,
        AdminKeys.unitySaveJson.first
    )

    var unityLog: Boolean by a(
        false,
        AdminKeys.unityLog.first
    )

    var useQATemplate: Boolean by a(
        false,
        AdminKeys.useQATemplate.first
    )

    var disableMusic: Boolean by a(
        false,
        AdminKeys.disableMusic.first
    )

    /**
     * Defaults to AdminKeys.Hosts.defaultHost until another host is set.
     */
    var host: String by e(
        AdminKeys.Hosts.defaultHost,
        AdminKeys.host.first
    )

    var googleChannel :Boolean by a(
        false,
        AdminKeys.googleChannel.first
    )

    /**
     * Unlike the other properties, this one is keyed by a literal string rather than an AdminKeys
     * entry, and it defaults to empty.
     */
    var gioUserId:String by e("","gio_test_id")
}
