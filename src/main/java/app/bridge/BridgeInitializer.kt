/*
 * Stamps a fixed version into the holder's module info when it is constructed.
 */
package app.bridge

import app.components.ComponentHolder

class BridgeInitializer(val bridge: ComponentHolder) {

  init {
    bridge.moduleInfo.version = 20210520
  }

}
