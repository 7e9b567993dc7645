/*
 * Declares AutoInitListener, which takes a ConnectionTracker but keeps no state.
 */
package autoinit

import app.util.ConnectionTracker

class AutoInitListener(tracker: ConnectionTracker)
