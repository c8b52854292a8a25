package app.bridge

import app.components.ComponentHolder

/**
 * Takes a component holder but declares no members.
 */
class BridgeStub(componentHolder: ComponentHolder)
