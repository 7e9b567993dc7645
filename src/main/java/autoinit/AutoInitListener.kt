package autoinit

import app.util.ConnectionTracker

class AutoInitListener(val tracker: ConnectionTracker)
