package com.example.core.system

/** Connection state of the Shizuku service as ShizukuManager.refresh() reports it. */
enum class ShizukuStatus { CONNECTED, NOT_RUNNING, NOT_INSTALLED, PERMISSION_REQUIRED, UNSUPPORTED }
