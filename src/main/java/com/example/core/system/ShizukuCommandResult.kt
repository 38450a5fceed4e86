package com.example.core.system

/** Outcome of one shell command run through ShizukuManager.exec. */
data class ShizukuCommandResult(
    val command: String,
    val exitCode: Int,
    val output: String,
    val error: String,
    val isSuccess: Boolean
)
