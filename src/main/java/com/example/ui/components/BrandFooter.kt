/*
 * Renders a rounded, semi-transparent footer card: a short gradient accent bar sits above one
 * centered line of small credit text. The text is built from four string resources and two
 * tappable links in a single annotated string, so the links flow inline and wrap with the
 * surrounding words. Colors come from both the game's color local and the Material theme, so the
 * footer follows whichever of them changes.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.LocalGameColors

/**
 * Each URL is used twice, as the annotation's url and again inside its click listener, so both
 * uses change together through this constant.
 */
private const val URL_FRIENDSBUDDY = "https://product-brand.example"
private const val URL_WBMS = "https://web-studio.example"

@Composable
fun BrandFooter(modifier: Modifier = Modifier) {
    // Read during composition; the link listeners capture this handler and use it later, when a
    // tap happens.
    val colors = LocalGameColors.current
    val uriHandler = LocalUriHandler.current

    // Pull standard string values from resources
    val productOfText = stringResource(R.string.footer_product_of)
    val friendsBuddyText = stringResource(R.string.footer_brand_friendsbuddy)
    val poweredByText = stringResource(R.string.footer_powered_by_amp)
    val wbmsText = stringResource(R.string.footer_brand_wbms)

    // Link styles that match the game theme
    val linkStyleFriends = TextLinkStyles(
        style = SpanStyle(
            color = colors.playerO,
            fontWeight = FontWeight.Bold,
            textDecoration = TextDecoration.Underline
        )
    )
    val linkStyleWbms = TextLinkStyles(
        style = SpanStyle(
            color = colors.playerX,
            fontWeight = FontWeight.Bold,
            textDecoration = TextDecoration.Underline
        )
    )

    // Build and link annotated text
    val footerAnnotated = buildAnnotatedString {
        // The append order fixes the sentence: product-of text, first link, powered-by text,
        // second link. Single spaces are added between them because the resources are joined
        // without separators; resources "A", "B", "C" and "D" give "A B C D", with B and D as
        // links.
        append(productOfText)
        append(" ")
        
        // Link 1: product brand
        withLink(
            LinkAnnotation.Url(
                url = URL_FRIENDSBUDDY,
                styles = linkStyleFriends,
                linkInteractionListener = {
                    runCatching { uriHandler.openUri(URL_FRIENDSBUDDY) }
                }
            )
        ) {
            // Only text appended inside withLink carries the link and its style. A tap calls the
            // listener above, and runCatching drops any failure from openUri, such as no app able
            // to open the URL, so a tap cannot crash the screen.
            append(friendsBuddyText)
        }
        
        // These spaces sit outside the withLink blocks, so the gaps next to each link are not
        // underlined.
        append(" ")
        append(poweredByText)
        append(" ")
        
        // Link 2: developer studio
        withLink(
            LinkAnnotation.Url(
                url = URL_WBMS,
                styles = linkStyleWbms,
                linkInteractionListener = {
                    runCatching { uriHandler.openUri(URL_WBMS) }
                }
            )
        ) {
            append(wbmsText)
        }
    }

    val accentBrush = Brush.horizontalGradient(
        colors = listOf(colors.playerX, colors.winGold, colors.playerO)
    )

    // The caller's modifier comes first, then full width and the "brand_footer" test tag. The 0.88
    // alpha lets whatever is behind the footer show through faintly.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("brand_footer"),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.88f),
        tonalElevation = 1.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // A 68 by 3 dp bar clipped to a circle shape, which gives it rounded ends. Its
            // gradient runs from the second link's color through gold to the first link's color.
            Box(
                modifier = Modifier
                    .width(68.dp)
                    .height(3.dp)
                    .clip(androidx.compose.foundation.shape.CircleShape)
                    .background(accentBrush)
            )
            Spacer(modifier = Modifier.height(7.dp))
            // The onSurfaceVariant color applies only to the plain words, since the link spans
            // carry their own colors. An 18 sp line height on 12 sp text spaces out the lines when
            // the sentence wraps.
            Text(
                text = footerAnnotated,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                    letterSpacing = 0.2.sp
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }
}
