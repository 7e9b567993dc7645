// Stand-in for a Sentry transport helper the handler keeps as plain state; nothing on it is called.
package io.sentry.transport

class n_2
