/*
 * Loading and Error extend Result<Nothing>, which the covariant out T lets stand for any
 * Result<T>. successData skips both and unwraps each Success in order.
 */
package com.synotix.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

sealed class Result<out T> {
    object Loading : Result<Nothing>()
    data class Success<T>(val data: T) : Result<T>()
    data class Error(val throwable: Throwable) : Result<Nothing>()
}

/**
 * Keeps only the data of Success results.
 */
fun <T> Flow<Result<T>>.successData(): Flow<T> = transform {
    if (it is Result.Success) emit(it.data)
}
