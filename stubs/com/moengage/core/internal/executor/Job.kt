// Stand-in for the marketing SDK core's Job (not served): a named task for the worker thread.
package com.moengage.core.internal.executor

class Job(val tag: String, val isSynchronous: Boolean, val runnable: Runnable)
