package com.example.core.system

/** Internal storage sizes in gigabytes; usedPercent is a whole-number percentage. */
data class StorageInfo(val totalGb: Double, val freeGb: Double, val usedGb: Double, val usedPercent: Int)
