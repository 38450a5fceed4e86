/*
 * Immutable record of a device's identity, OS version, security patch, kernel, CPU details and
 * hardware.
 */
package com.example.core.system

data class DeviceSpec(
    val brand: String,
    val model: String,
    val manufacturer: String,
    val device: String,
    val androidVersion: String,
    val apiLevel: Int,
    val securityPatch: String,
    val kernel: String,
    val cpuAbi: String,
    val cpuCores: Int,
    val hardware: String
)
