/*
 * Holds one shared string event flow; with no replay, only active collectors receive emissions.
 */
package camera

import kotlinx.coroutines.flow.MutableSharedFlow

object EventFlowHolder {
    val events: MutableSharedFlow<String> = MutableSharedFlow(0)
}
