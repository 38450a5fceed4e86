/*
 * Memory figures in gigabytes, with the used share as a whole percentage.
 */
package com.example.core.system

data class RamInfo(val totalGb: Double, val availableGb: Double, val usedGb: Double, val usedPercent: Int)
