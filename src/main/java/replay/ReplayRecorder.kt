/*
 * Holds a logger, by default one tagged "ReplayRecorder".
 */
package replay

import logging.Logger

class ReplayRecorder(val logger: Logger = Logger("ReplayRecorder"))
