package com.example.presentation.islamic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.core.islamic.IslamicLibrary
import com.example.presentation.common.AppTopBar
import com.example.ui.theme.executeGreen
import com.example.ui.theme.gamingBluePrimary
import com.example.ui.theme.navyBackground
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** A tap counter with a chosen target (33, 99 or 100) and a reset. */
@Composable
fun TasbihScreen(onBack: () -> Unit) {
    var count by rememberSaveable { mutableIntStateOf(0) }
    var target by rememberSaveable { mutableIntStateOf(33) }
    Scaffold(
        topBar = { AppTopBar("তাসবিহ", true, onBack) },
        containerColor = navyBackground
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(33, 99, 100).forEach { t ->
                    FilterChip(selected = target == t, onClick = { target = t }, label = { Text("লক্ষ্য ${IslamicLibrary.bn(t)}") })
                }
            }
            Text(
                "${IslamicLibrary.bn(count)} / ${IslamicLibrary.bn(target)}",
                color = textPrimary, fontSize = 40.sp, fontWeight = FontWeight.Bold
            )
            if (count >= target) Text("লক্ষ্য পূর্ণ হয়েছে — আলহামদুলিল্লাহ", color = executeGreen)
            Button(
                onClick = { count++ },
                shape = CircleShape,
                modifier = Modifier.size(180.dp),
                colors = ButtonDefaults.buttonColors(containerColor = gamingBluePrimary)
            ) { Text("গণনা", fontSize = 24.sp) }
            OutlinedButton(onClick = { count = 0 }) { Text("রিসেট", color = textSecondary) }
        }
    }
}
