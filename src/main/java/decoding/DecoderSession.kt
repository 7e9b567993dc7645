package decoding

import imageheaders.BufferPool

class DecoderConfig

/** A fresh worker bound to the shared config and the pool it returns buffers to. */
class DecoderSession(@JvmField val config: DecoderConfig, @JvmField val pool: BufferPool)
