/*
 * Stand-in for the Places SDK's internal concurrent map (internal.zza): each element goes through
 * transform, at most concurrency of them at once, and results are emitted as they finish.
 */
package com.google.android.libraries.places.internal

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow

@OptIn(ExperimentalCoroutinesApi::class)
fun <T, R> Flow<T>.zza(concurrency: Int, transform: suspend (T) -> R): Flow<R> =
  flatMapMerge(concurrency) { value -> flow { emit(transform(value)) } }
