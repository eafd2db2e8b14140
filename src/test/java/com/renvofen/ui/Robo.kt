package com.renvofen.ui

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs what the main looper has due, frames included. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** Settles the main looper until [value] gives a non-null result; background threads go on meanwhile. */
fun <T> waitFor(seconds: Long = 30, value: () -> T?): T {
    val end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos()
    while (true) {
        settle()
        value()?.let { return it }
        check(System.nanoTime() < end) { "nothing came in $seconds s" }
        Thread.sleep(20)
    }
}
