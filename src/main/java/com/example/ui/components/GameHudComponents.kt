/*
 * Compose building blocks for a game heads-up display: a reset icon button, a pill showing a
 * titled score that animates on change, and a tonal button with an undo icon and label. Each is
 * stateless: callers own the score and click handlers and pass a Modifier applied to the outermost
 * element. Accessibility labels are set through merged semantics so each control is read as one
 * node.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.R

/**
 * Has no enabled parameter, so the button always accepts clicks; its spoken label comes from the
 * icon's string resource.
 */
@Composable
internal fun GameHudResetButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    IconButton(
        onClick = onClick,
        modifier = modifier
    ) {
        // Sized at 20dp inside the IconButton, which supplies the larger touch area around it.
        Icon(
            painter = painterResource(R.drawable.ic_restart),
            contentDescription = stringResource(R.string.cd_reset_scores),
            modifier = Modifier.size(20.dp)
        )
    }
}

@Composable
internal fun GameMetricPill(
    title: String,
    score: Int,
    accent: Color,
    container: Color,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier.semantics(mergeDescendants = true) {
            contentDescription = "$title score: $score"
        },
        shape = RoundedCornerShape(24.dp),
        color = container,
        contentColor = accent,
        shadowElevation = 1.dp
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // One line with an ellipsis keeps a long title from making the pill taller.
            Text(
                text = title,
                style = MaterialTheme.typography.labelMedium,
                color = accent,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center
            )
            // Keyed on score, so only a changed value animates: the new number slides up from a
            // full height below while the old one slides out upward, both fading; the title-based
            // label tells instances apart in animation tooling.
            AnimatedContent(
                targetState = score,
                transitionSpec = {
                    (slideInVertically { it } + fadeIn()).togetherWith(
                        slideOutVertically { -it } + fadeOut()
                    )
                },
                label = "${title}ScoreAnimation"
            ) { value ->
                Text(
                    text = value.toString(),
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}

@Composable
internal fun GameHudActionButton(
    onClick: () -> Unit,
    contentDescription: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // The 48dp minimum height keeps a usable touch target. The merged semantics set the spoken
    // label to the caller's string instead of the visible text, and enabled false blocks clicks
    // and applies the disabled colors.
    FilledTonalButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .defaultMinSize(minHeight = 48.dp)
            .semantics(mergeDescendants = true) { this.contentDescription = contentDescription },
        shape = RoundedCornerShape(24.dp),
        colors = ButtonDefaults.filledTonalButtonColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)
    ) {
        // Left without a description because the button's merged semantics already label the whole
        // control.
        Icon(
            painter = painterResource(R.drawable.ic_undo),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        // Puts 8dp between the icon and the label.
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.action_undo),
            style = MaterialTheme.typography.labelLarge
        )
    }
}
