/*
 * Wraps deleting one top-up package as a no-argument function. Invoking it launches a coroutine in
 * the given scope that deletes the package by its id, then shows a short toast.
 */
package com.example.presentation.admin

import android.content.Context
import android.widget.Toast
import com.example.data.models.TopUpPackageDto
import com.example.data.repositories.TopUpRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeletePackageAction(
    private val coroutineScope: CoroutineScope,
    private val topUpRepo: TopUpRepository,
    private val pkg: TopUpPackageDto,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            topUpRepo.deletePackage(pkg.packageId)
            // The toast runs after the delete call in the same coroutine, so it shows only if
            // deletePackage returns without throwing.
            Toast.makeText(context, "Package deleted", Toast.LENGTH_SHORT).show()
        }
    }
}
