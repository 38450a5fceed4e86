package com.example.presentation.sensihub

/**
 * Real launchable-app list for the SensiHub Game Launcher — packages with a launcher activity,
 * excluding this app, de-duplicated + sorted by label.
 */
 internal suspend fun loadLaunchableApps(
    context: android.content.Context,
): List<Pair<String, String>> {
    val pm = context.packageManager
    val intent = android.content.Intent(android.content.Intent.ACTION_MAIN)
        .addCategory(android.content.Intent.CATEGORY_LAUNCHER)
    // A package can expose several launcher activities. distinctBy keeps the first pair per
    // package, then sorting ignores label case.
    return pm.queryIntentActivities(intent, 0)
        .map { it.loadLabel(pm).toString() to it.activityInfo.packageName }
        .filter { it.second != context.packageName }
        .distinctBy { it.second }
        .sortedBy { it.first.lowercase() }
}
