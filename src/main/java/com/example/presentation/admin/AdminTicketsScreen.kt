package com.example.presentation.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.repositories.ContentRepository
import com.example.presentation.common.AppTopBar
import com.example.presentation.support.TicketRow
import com.example.ui.theme.navyBackground
import com.example.ui.theme.textSecondary

/** Every user's tickets, newest activity first; a tap opens the thread in admin mode. */
@Composable
fun AdminTicketsScreen(
    onOpenTicket: (String) -> Unit,
    onBack: () -> Unit
) {
    val tickets by remember { ContentRepository().observeAllTickets() }.collectAsState(initial = emptyList())
    Scaffold(topBar = { AppTopBar("Support Tickets", showBack = true, onBack = onBack) }, containerColor = navyBackground) { padding ->
        if (tickets.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { Text("No tickets yet", color = textSecondary) }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(tickets, key = { it.ticketId }) { t -> TicketRow(t) { onOpenTicket(t.ticketId) } }
            }
        }
    }
}
