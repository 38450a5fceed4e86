/*
 * Runs the game boost with the current Shizuku choice, stores the result in Compose state, clears
 * the boosting flag and then shows a short toast.
 */
package com.example.presentation.sensihub

/** Runs the game booster, stores its result and reports completion. */
     internal suspend fun boostGame(
         context: android.content.Context,
         useShizuku: androidx.compose.runtime.MutableState<Boolean>,
         resultState: androidx.compose.runtime.MutableState<com.example.core.system.BoostResult?>,
         boosting: androidx.compose.runtime.MutableState<Boolean>,
     ) {
         val r = com.example.core.system.GameBooster.boost(context, useShizuku.value)
         resultState.value = r
         // Cleared only after the result is stored, so the result is already set when the flag
         // drops.
         boosting.value = false
         android.widget.Toast.makeText(context, "🚀 Boost সম্পন্ন!", android.widget.Toast.LENGTH_SHORT).show()
     }
