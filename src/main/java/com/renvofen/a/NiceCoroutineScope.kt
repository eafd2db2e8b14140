/*
 * Runs coroutines on the given dispatcher under one shared SupervisorJob with an exception handler
 * that prints each uncaught failure and passes it to onError, which subclasses may override.
 * Because the job is a SupervisorJob, one child's failure does not cancel its siblings. cancelJob
 * cancels that job and every coroutine launched in this scope.
 */
package com.renvofen.a

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

open class NiceCoroutineScope(private val dispatcher: CoroutineDispatcher) :
    CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = dispatcher + job + errorHandler
    private val job = SupervisorJob()
    private val errorHandler = object :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            println("WifiCamera > errorHandler:$exception")

            onError(exception)
        }
    }

    fun cancelJob() {
        // Once cancelled, the job stays cancelled, so coroutines launched in this scope afterwards
        // are cancelled immediately.
        job.cancel()
    }

    protected open fun onError(throwable: Throwable) {}
}
