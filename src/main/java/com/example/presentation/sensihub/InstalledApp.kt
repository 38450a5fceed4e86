package com.example.presentation.sensihub

// ─── Data Models ───────────────────
internal data class InstalledApp(val label: String, val pkg: String)
