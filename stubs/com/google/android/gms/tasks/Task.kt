// Stand-in for Play services' Task: the result of an asynchronous operation.
package com.google.android.gms.tasks

abstract class Task<TResult>
