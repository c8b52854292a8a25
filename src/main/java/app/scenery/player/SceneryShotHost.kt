/*
 * Holds one lazily created, process-wide player host built on PlayerBase; getInstance uses
 * double-checked locking on the class, so concurrent callers get the same instance.
 */
package app.scenery.player

import app.scenery.player.base.PlayerBase

class SceneryShotHost : PlayerBase(){

    companion object {
        @Volatile
        @JvmField
        var instance: SceneryShotHost? = null

        fun getInstance(): SceneryShotHost {
            if (instance == null) {
                synchronized(SceneryShotHost::class.java) {
                    if (instance == null) {
                        instance = SceneryShotHost()
                    }
                }
            }
            return instance!!
        }
    }

}
