// Stand-in for Sentry's manifest version reader: its singleton c, the locks d (class) and b (instance), and the read-once flag a.
package io.sentry.internal;

import io.sentry.util.AutoClosableReentrantLock;

public final class a_2 {
    public static volatile a_2 c;
    public static final AutoClosableReentrantLock d = new AutoClosableReentrantLock();
    public volatile boolean a;
    public final AutoClosableReentrantLock b = new AutoClosableReentrantLock();
}
