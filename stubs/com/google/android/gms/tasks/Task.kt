// Stand-in for Google Play services' tasks (com.google.android.gms.tasks), which Maven Central does not serve.
package com.google.android.gms.tasks

/** A finished task: each listener added to it runs at once, on the caller's thread. */
@Suppress("UNCHECKED_CAST")
class Task<T> private constructor(private val result: T?, private val exception: Exception?) {
  /**
   * Play services instead calls these listeners on the main thread.
   */
  fun addOnSuccessListener(listener: (T) -> Unit) = apply { if (exception == null) listener(result as T) }

  fun addOnFailureListener(listener: (Exception) -> Unit) = apply { exception?.let(listener) }

  fun addOnCompleteListener(listener: (Task<T>) -> Unit) = apply { listener(this) }

  companion object {
    fun <T> forResult(result: T) = Task(result, null)
    fun <T> forException(exception: Exception) = Task<T>(null, exception)
  }
}
