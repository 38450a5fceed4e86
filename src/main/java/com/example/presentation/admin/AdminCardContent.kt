/*
 * Renders an admin editor for one Home card whose edits live in a MutableState<HomeCardDto> owned
 * by the caller. Each input is wired to a small handler class that writes a changed copy of the
 * DTO back into that state, so the fields recompose from the new value. Handlers are built inside
 * remember, so recompositions reuse one instance until its keys change. The Save button passes the
 * state, with the scope, repository, context and service, to SaveHomeCardClick.
 */
package com.example.presentation.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.models.HomeCardDto
import com.example.data.repositories.ContentRepository
import com.example.presentation.home.HomeService
import com.example.ui.theme.TextPrimary
import kotlinx.coroutines.CoroutineScope

internal class AdminCardContent(
    private val cardState: MutableState<HomeCardDto>,
    private val scope: CoroutineScope,
    private val repo: ContentRepository,
    private val context: Context,
    private val def: HomeService
) {
    /**
     * Emits, in order, a header row, the title and description fields, a row with position and
     * badge, then the Save button.
     */
    @Composable
    operator fun invoke(
      columnScope: ColumnScope
    ) {
        // Header: service title with the visibility switch
        Row(
          verticalAlignment = Alignment.CenterVertically
        ) {
          // Shows the service's own title from def, not the editable card title; weight 1f takes
          // the spare width and pushes the switch to the row's end.
          Text(
            def.title,
            modifier = Modifier.weight(
              1.0f
            ),
            color = TextPrimary,
            fontWeight = FontWeight.Bold
          )
          // The checked state is the DTO's visible flag, and a toggle goes through
          // AdminCardSwitch.
          Switch(
            cardState.value.visible,
            remember(
              cardState
            ) {
              AdminCardSwitch(
                cardState
              )
            }
          )
        }
        OutlinedTextField(
          cardState.value.title,
          remember(
            cardState
          ) {
            AdminCardTitleChange(
              cardState
            )
          },
          Modifier.fillMaxWidth(),
          label = {
            AdminCardTitleLabel(
              def
            )
          },
          singleLine = true
        )
        OutlinedTextField(
          value = cardState.value.description,
          onValueChange = remember(
            cardState
          ) {
              AdminCardDescriptionChange(
                cardState
              )
              },
              modifier = Modifier.fillMaxWidth(),
          label = AdminCardLabels.description
        )
        Row(
          horizontalArrangement = Arrangement.spacedBy(
            8.dp
          )
        ) {
            // Position is displayed as the text of sortOrder, and typed text goes to
            // HomeCardPositionInput; KeyboardType.Number is only a keyboard hint, not a filter on
            // what arrives.
            OutlinedTextField(
                cardState.value.sortOrder.toString(),
              remember(
                cardState
              ) {
                HomeCardPositionInput(
                  cardState
                )
              },
              Modifier.weight(
                1.0f
              ),
              label = AdminCardLabels.sortOrder,
              keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
              ),
              singleLine = true
            )
            OutlinedTextField(
              cardState.value.badge,
              remember(
                cardState
                    ) {
                        HomeCardCodeInput(
                            cardState
                      )
              },
              Modifier.weight(
                1.0f
              ),
              label = AdminCardLabels.badge,
              singleLine = true
            )
          }
        // The remember keys list every value the handler captures, so a change to any of them
        // yields a fresh SaveHomeCardClick instead of one holding stale references.
        Button(
              remember(
            scope,
            repo,
            cardState, context, def
          ) {
              SaveHomeCardClick(
            scope,
            repo,
                  context,
            def,
            cardState
              )
          },
            Modifier.fillMaxWidth(),
          content = AdminCardLabels.save
        )
    }

}

/**
 * Replaces the state with a copy that differs only in visible, so the other fields survive a
 * toggle: flipping {visible=true, title="News"} to false gives {visible=false, title="News"}.
 */
internal class AdminCardSwitch(private val state: MutableState<HomeCardDto>) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        state.value = state.value.copy(visible = visible)
    }
}

/**
 * Same copy-and-replace pattern, so every keystroke stores a new DTO carrying the updated title.
 */
internal class AdminCardTitleChange(private val state: MutableState<HomeCardDto>) : (String) -> Unit {
    override fun invoke(title: String) {
        state.value = state.value.copy(title = title)
    }
}

/**
 * Same pattern, applied to the description.
 */
internal class AdminCardDescriptionChange(private val state: MutableState<HomeCardDto>) : (String) -> Unit {
    override fun invoke(description: String) {
        state.value = state.value.copy(description = description)
    }
}

/** A blank title keeps the service's own title on Home, so the label names it. */
@Composable
internal fun AdminCardTitleLabel(def: HomeService) {
    Text("Title (default: ${def.title})")
}

/**
 * Each label is one shared lambda; save takes a RowScope receiver because Button's content slot is
 * a RowScope lambda.
 */
internal object AdminCardLabels {
    val description: @Composable () -> Unit = { Text("Description") }
    val sortOrder: @Composable () -> Unit = { Text("Position") }
    val badge: @Composable () -> Unit = { Text("Badge") }
    val save: @Composable RowScope.() -> Unit = { Text("Save", fontWeight = FontWeight.Bold) }
}
