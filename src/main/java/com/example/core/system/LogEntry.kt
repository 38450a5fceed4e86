/*
 * One log record: time, level, tag, message and optional detail.
 */
package com.example.core.system

data class LogEntry(
    val time: Long,
    val level: LogLevel,
    val tag: String,
    val message: String,
    val detail: String = ""
)
