/*
 * Severity levels for LogEntry, declared as INFO, SUCCESS, WARN, ERROR.
 */
package com.example.core.system

enum class LogLevel { INFO, SUCCESS, WARN, ERROR }
