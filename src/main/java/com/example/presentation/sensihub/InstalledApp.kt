package com.example.presentation.sensihub

// ─── Data Models ───────────────────
private data class InstalledApp(val label: String, val pkg: String)
