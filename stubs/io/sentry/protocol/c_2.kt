// Stand-in for a Sentry protocol data object, created empty on first access.
package io.sentry.protocol

class c_2
