/*
 * Carries one boost run's kill count, memory figures in megabytes and Shizuku flag.
 */
package com.example.core.system

data class BoostResult(
    val killed: Int,
    val ramFreedMb: Long,
    val beforeMb: Long,
    val afterMb: Long,
    val cacheMb: Long,
    val shizukuUsed: Boolean
)
